/*
 * Base for fragments that are built through subclass hooks.
 */
package com.peltatec.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * inflateLayout sets rootView, which becomes the fragment's view; initViews and initData then run
 * with getView() already set.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;

    protected abstract void inflateLayout(LayoutInflater inflater);

    protected abstract void initViews();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses must assign rootView in inflateLayout, because onCreateView returns whatever
        // rootView holds.
        inflateLayout(inflater);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    /**
     * Looks in rootView first, then in the activity's window (e.g. android.R.id.content).
     */
    public View findViewById(int id) {
        // rootView is searched first, so the fragment's own view wins over an activity view with
        // the same id. The activity is searched only while the fragment is attached.
        View view = rootView.findViewById(id);
        return view != null || getActivity() == null ? view : getActivity().findViewById(id);
    }
}
