package com.qualeza.sindex.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid between decoration.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // The column comes from the adapter position, so it is correct only when every item spans
        // exactly one column.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With spanCount 4 and spacing 8, left/right are 8/2, 6/4, 4/6, 2/8, so each gap
            // between columns sums to 8 and both outer edges get 8.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With spanCount 4 and spacing 8, left/right are 0/6, 2/4, 4/2, 6/0, so inner gaps are
            // 8 and the outer edges are 0. Integer division drops remainders when spacing is not a
            // multiple of spanCount.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // The first row gets no top offset, so spacing appears only between rows.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
