/*
 * Base screen that adds empty and error state views, a progress HUD and action-bar buttons wired
 * to retry hooks, and reports page resume and pause to Umeng analytics. Subclasses must call
 * initViews after their content view is set, because it finds the state layouts by id. Until then,
 * and when a layout has no such view, the show and hide methods for that layout do nothing. One
 * HUD per activity is created lazily by whichever progress method runs first and then reused.
 */
package com.qualeza.sindex.base;

import android.graphics.Color;
import android.view.View;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.qualeza.sindex.R;
import com.qualeza.sindex.view.stateView.PeltaTecEmptyLayout;
import com.qualeza.sindex.view.stateView.PeltaTecErrorLayout;
import com.qualeza.sindex.view.stateView.PeltaTecLoadingLayout;
import com.peltatec.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class LoadingStateActivity extends BaseActivity {
    /**
     * Null until initViews runs or when the layout has no empty_layout view; every method that
     * uses it checks for null first.
     */
    protected PeltaTecEmptyLayout emptyLayout;
    protected PeltaTecErrorLayout errorLayout;
    protected SVProgressHUD progressHud;

    @Override
    protected int getActionBarColor() {
        return -1;
    }

    @Override
    protected int getBackIconRes() {
        return R.drawable.icon_back_normal;
    }

    protected void hideEmptyLayout() {
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(View.GONE);
        }
    }

    protected void hideErrorLayout() {
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creating the HUD even just to dismiss it keeps the field non-null, so later show calls use
     * the same instance.
     */
    protected void hideProgress() {
        if (this.progressHud == null) {
            this.progressHud = new SVProgressHUD(this);
        }
        this.progressHud.dismiss();
    }

    protected void initViews() {
        PeltaTecLoadingLayout loadingLayout = findViewById(R.id.loading_layout);
        this.emptyLayout = findViewById(R.id.empty_layout);
        this.errorLayout = findViewById(R.id.error_layout);
    }

    /**
     * Empty hooks for subclasses to override; the action-bar buttons set up below call them.
     */
    protected void onEmptyRetry() {
    }

    protected void onErrorRetry() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so that Umeng can measure how long the page was in the
        // foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Shows dark grey text on the right of the action bar; tapping it calls onErrorRetry, while
     * the icon from showMessageRes calls onEmptyRetry.
     */
    protected void showColoredMessage(String message) {
        actionBar.setRightText(message, Color.parseColor("#333333"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingStateActivity.this.onErrorRetry();
            }
        });
    }

    protected void showEmptyLayout() {
        if (this.emptyLayout != null) {
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void showErrorLayout() {
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void showMessageRes(int resId) {
        actionBar.setRightIcon(resId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingStateActivity.this.onEmptyRetry();
            }
        });
    }

    protected void showProgress() {
        if (this.progressHud == null) {
            this.progressHud = new SVProgressHUD(this);
        }
        this.progressHud.show();
    }

    /**
     * Uses the same lazily created HUD as showProgress, but shows the given message under the
     * spinner.
     */
    protected void showProgressMessage(String message) {
        if (this.progressHud == null) {
            this.progressHud = new SVProgressHUD(this);
        }
        this.progressHud.showWithStatus(message);
    }
}
