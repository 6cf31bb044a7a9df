/*
 * Adapter base that holds the item list and leaves the row views to subclasses. setData fills the
 * list and tells the attached list view to redraw.
 */
package com.peltatec.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final List<T> data = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * replace drops the current items first (a refresh); otherwise the items are appended (a next
     * page).
     */
    public void setData(List<T> items, boolean replace) {
        if (replace) {
            data.clear();
        }
        // The items are added one by one into the adapter's own list, so later changes to the
        // caller's list are not seen. An empty list still triggers a redraw.
        data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow items when the list is replaced.
        return position;
    }
}
