/*
 * Adds spacing between the items of a linear list, only along its scroll axis. The layout
 * manager's orientation decides whether left/right or top/bottom offsets are used. The spacing is
 * given in dp and turned into pixels once, in the constructor. Gaps between items come out as
 * twice that value because both neighbours add to them, and the outer ends of the list get spacing
 * only when includeEdge is set.
 */
package com.qualeza.sindex.view.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear between decoration.
 */
public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean includeEdge;

    public LinearSpacingDecoration(Context context, int spacing) {
        this(context, spacing, false);
    }

    public LinearSpacingDecoration(Context context, int spacing, boolean includeEdge) {
        // applyDimension returns a float and the cast truncates it. For example, 5 dp at density
        // 1.5 gives 7.5, which becomes 7 px.
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics());
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast needs a LinearLayoutManager or a subclass such as GridLayoutManager. While no
        // manager is attached, no offsets are set.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        switch (layoutManager.getOrientation()) {
            case LinearLayoutManager.HORIZONTAL:
                // The first item gets only trailing spacing unless includeEdge is set. A one-item
                // list takes this branch, so its single item is treated as first, not last.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.right = spacing;
                    if (includeEdge) {
                        outRect.left = spacing;
                    }
                } else if (parent.getChildLayoutPosition(view) == (state.getItemCount() - 1)) {
                    outRect.left = spacing;
                    if (includeEdge) {
                        outRect.right = spacing;
                    }
                } else {
                    // Middle items get spacing on both sides. With 7 px spacing, two middle items
                    // end up 14 px apart, the same as the first and second item.
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
                break;
            case LinearLayoutManager.VERTICAL:
                // These are the same rules as the horizontal case, mapped to top and bottom.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.bottom = spacing;
                    if (includeEdge) {
                        outRect.top = spacing;
                    }
                } else if (parent.getChildLayoutPosition(view) == (state.getItemCount() - 1)) {
                    outRect.top = spacing;
                    if (includeEdge) {
                        outRect.bottom = spacing;
                    }
                } else {
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                }
        }
    }

}
