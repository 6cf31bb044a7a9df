/*
 * Stand-in for SVProgressHUD (com.bigkoo:svprogresshud), which no registry here serves: a progress spinner, with an
 * optional status line, over the activity's content; it takes the touches until dismissed.
 */
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {
    private final ViewGroup decorView;
    private final FrameLayout rootView;
    private final TextView statusView;

    public SVProgressHUD(Context context) {
        decorView = ((Activity) context).findViewById(android.R.id.content);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        statusView.setPadding(0, padding / 2, 0, 0);
        box.addView(statusView);

        rootView = new FrameLayout(context);
        rootView.setClickable(true);
        rootView.addView(box, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        showWithStatus(null);
    }

    public void showWithStatus(String status) {
        statusView.setText(status);
        statusView.setVisibility(status == null ? TextView.GONE : TextView.VISIBLE);
        if (rootView.getParent() == null) {
            decorView.addView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        // Removes the view at once, without the fade-out animation SVProgressHUD plays on dismiss.
        decorView.removeView(rootView);
    }
}
