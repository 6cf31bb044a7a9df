/*
 * Fragment version of the state-view helpers: empty and error layouts found by id, and a progress
 * HUD that is shown and dismissed. The HUD is created only while the fragment has an activity, so
 * calls made when getActivity() is null and no HUD exists yet do nothing. initStateViews must run
 * once the views it looks up exist; before that the layout fields are null and showing or hiding
 * them has no effect.
 */
package com.qualeza.sindex.base;

import android.view.View;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.qualeza.sindex.R;
import com.qualeza.sindex.view.stateView.PeltaTecEmptyLayout;
import com.qualeza.sindex.view.stateView.PeltaTecErrorLayout;
import com.qualeza.sindex.view.stateView.PeltaTecLoadingLayout;
import com.peltatec.base.BaseFragment;

public abstract class LoadingStateFragment extends BaseFragment {
    protected PeltaTecEmptyLayout emptyLayout;
    protected PeltaTecErrorLayout errorLayout;
    /**
     * Created lazily from the host activity and then reused for every show and dismiss.
     */
    protected SVProgressHUD progressHud;

    public void hideEmptyLayout() {
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(View.GONE);
        }
    }

    public void hideErrorLayout() {
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * If the fragment is detached and no HUD was ever created, getActivity() is null, no HUD is
     * built and the dismiss is skipped.
     */
    public void hideProgress() {
        if (this.progressHud == null && getActivity() != null) {
            this.progressHud = new SVProgressHUD(getActivity());
        }
        if (this.progressHud != null) {
            this.progressHud.dismiss();
        }
    }

    protected void initStateViews() {
        PeltaTecLoadingLayout loadingLayout = (PeltaTecLoadingLayout) findViewById(R.id.loading_layout);
        this.emptyLayout = (PeltaTecEmptyLayout) findViewById(R.id.empty_layout);
        this.errorLayout = (PeltaTecErrorLayout) findViewById(R.id.error_layout);
    }

    public void showEmptyLayout() {
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorLayout() {
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has the same guard as hideProgress: with no HUD and no activity, nothing is shown.
     */
    public void showProgress() {
        if (this.progressHud == null && getActivity() != null) {
            this.progressHud = new SVProgressHUD(getActivity());
        }
        if (this.progressHud != null) {
            this.progressHud.show();
        }
    }
}
