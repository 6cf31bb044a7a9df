/*
 * Collects a view, a message and an optional background colour, and show builds a LENGTH_SHORT
 * Snackbar from them. The setters return nothing, so each one is a separate statement before show,
 * and a builder can be shown again with the same values.
 */
package com.qualeza.sindex.utils.snackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A short Snackbar on the given view. make, with, create and from are the same factory; setColor
 * and setBackgroundColor set the background, setMessage and setText the text.
 */
public class SnackbarBuilder {
    /**
     * The view Snackbar.make starts from when it looks for a parent to attach to.
     */
    private final View view;
    private String message;
    private int color;

    private SnackbarBuilder(View view) {
        this.view = view;
    }

    public static SnackbarBuilder make(View view) {
        return new SnackbarBuilder(view);
    }

    public static SnackbarBuilder with(View view) {
        return make(view);
    }

    public static SnackbarBuilder create(View view) {
        return make(view);
    }

    public static SnackbarBuilder from(View view) {
        return make(view);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBackgroundColor(int color) {
        setColor(color);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setText(String message) {
        setMessage(message);
    }

    /**
     * A colour of 0 (none set) keeps the Snackbar's own background.
     */
    public void show() {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        if (color != 0) {
            // The colour goes on the Snackbar's root view and replaces its default background
            // drawable.
            snackbar.getView().setBackgroundColor(color);
        }
        snackbar.show();
    }
}
