/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.github.CymChad), which no registry here serves: the
 * draggable adapter's base. The app drags and swipes no rows through it, so it adds nothing to BaseQuickAdapter.
 */
package com.chad.library.adapter.base;

import java.util.List;

/**
 * Unlike the library's class, this stub has no enableDragItem or enableSwipeItem, so no drag or
 * swipe callbacks can be attached through it.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
