/*
 * Gives every item the same pixel spacing on all four sides, so neighbours end up twice that far
 * apart while the outer edges get it once.
 */
package com.qualeza.sindex.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Uniform between decoration.
 */
public class UniformSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public UniformSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
