/*
 * Serves as the root layout of SDK screens, wrapping a title bar with back, close and right-side
 * controls plus a status-bar placeholder view. After the layout is inflated, init binds the child
 * views and applies the stored title visibility; until then the view fields are null and most
 * setters do nothing. Theme colors choose light or dark text and icons from the background
 * brightness, can animate the background change, and switch the status bar style to match. The
 * status-bar height is measured once into a static field and then added to the placeholder or top
 * container height when a translucent status bar is supported.
 */
package com.ixlelor.base.baseActivity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.fql_pay.R;
import com.ixlelor.image.ImageLoader2;
import com.ixlelor.report.ErrorReporter;
import com.ixlelor.tools.ColorUtils;
import com.ixlelor.tools.MainThreadUtils;
import com.ixlelor.tools.NetWorkInfo;
import com.ixlelor.tools.StatusBarUtils;
import com.ixlelor.view.CustomImageView;

public class BaseViewContain extends RelativeLayout {

    public static final int NO_COLOR = -1;

    /**
     * Text and icon colors for light backgrounds; the LIGHT constants below are used on dark
     * backgrounds.
     */
    private static final int DEFAULT_TEXT_COLOR = -14339506;

    private static final int DEFAULT_ICON_COLOR = -9143411;

    private static final int LIGHT_TEXT_COLOR = -1;

    private static final int LIGHT_ICON_COLOR = -1;

    /**
     * Shared by all instances; -1 means not measured yet, and the first measurement is reused
     * afterwards.
     */
    public static int statusBarHeight = -1;

    /**
     * Stored even before init, so applyDefaults can apply it once the views exist.
     */
    private boolean titleVisible = true;

    /**
     * -1 means use R.dimen.ixlelor_title_height. A height passed to the two-argument
     * setTitleSupportStatusBar applies to one call only.
     */
    private int titleHeight = -1;

    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView titleImage;
    private CustomImageView backButton;
    private CustomImageView closeButton;
    private CustomImageView rightIconView;
    private CustomImageView rightIconAddView;
    private TextView rightIconText;
    private View rightHintView;
    private View statusBarView;
    private View titleLine;

    public BaseViewContain(Context context) {
        super(context);
        // Clickable so touches on empty areas are consumed by this container instead of reaching
        // views beneath; willNotDraw lets the framework skip this view's own drawing.
        setClickable(true);
        setWillNotDraw(true);
    }

    public BaseViewContain(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setWillNotDraw(true);
    }

    public BaseViewContain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setWillNotDraw(true);
    }

    /**
     * Must run after the children are inflated, because bindViews finds them by id and every other
     * method relies on those fields.
     */
    public void init() {
        bindViews();
        applyDefaults();
    }

    private void bindViews() {
        titleBar = findViewById(R.id.mRlBaseTitle);
        rightIconText = findViewById(R.id.mBtTitleRightIcon);
        titleText = findViewById(R.id.mTvTitle);
        titleImage = findViewById(R.id.mIvTitle);
        backButton = findViewById(R.id.mIvTitleBack);
        closeButton = findViewById(R.id.mIvTitleClose);
        rightIconView = findViewById(R.id.mIvTitleRightIcon);
        rightIconAddView = findViewById(R.id.mIvTitleRightIconAdd);
        rightHintView = findViewById(R.id.mVBaseTitleRightHint);
        titleLine = findViewById(R.id.mVBaseTitleLine);
        statusBarView = findViewById(R.id.mVBaseTitleStateBar);
    }

    private void applyDefaults() {
        // With the title shown, the placeholder grows by the status bar height; a title hidden
        // before init skips that growth, and setTitleVisibility then hides the placeholder.
        if (titleVisible && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarDoNotHaveTitle(statusBarView);
        }
        setTitleVisibility(titleVisible);
    }

    public void setCloseButtonVisible(int visible) {
        if (closeButton != null) {
            closeButton.setVisibility(visible);
        }
    }

    public void applyThemeColor(int bgColor, boolean animation) {

        int textColor;
        int iconColor;
        // isDark is true for light backgrounds and asks for a dark status bar style, so the status
        // bar contents stay readable.
        boolean isDark;

        // 浅色背景使用深色文字和图标，否则使用白色
        if (!ColorUtils.isLightColor(bgColor)) {
            textColor = LIGHT_TEXT_COLOR;
            iconColor = LIGHT_ICON_COLOR;
            isDark = false;
        } else {
            textColor = DEFAULT_TEXT_COLOR;
            iconColor = DEFAULT_ICON_COLOR;
            isDark = true;
        }
        try {
            // The animation starts from the title bar's current ColorDrawable color, or from
            // NO_COLOR when its background is missing or another drawable type.
            Drawable titleBgDrawable = titleBar.getBackground();
            int oldColor = NO_COLOR;
            if (titleBgDrawable != null && titleBgDrawable instanceof ColorDrawable) {
                oldColor = ((ColorDrawable) titleBgDrawable).getColor();
            }

            if (animation) {
                ValueAnimator statusBarColorAnim = ObjectAnimator.ofInt(statusBarView, "backgroundColor", oldColor, bgColor);
                statusBarColorAnim.setDuration(300);
                // ArgbEvaluator blends each color channel separately; interpolating the raw int
                // would pass through unrelated colors.
                statusBarColorAnim.setEvaluator(new ArgbEvaluator());
                statusBarColorAnim.start();

                ValueAnimator titleBgAnim = ObjectAnimator.ofInt(titleBar, "backgroundColor", oldColor, bgColor);
                titleBgAnim.setDuration(300);
                titleBgAnim.setEvaluator(new ArgbEvaluator());
                titleBgAnim.start();

                // Line and text colors switch at once while both backgrounds fade over 300 ms.
                titleLine.setBackgroundColor(bgColor);
                titleText.setTextColor(textColor);
                rightIconText.setTextColor(textColor);

            } else {

                statusBarView.setBackgroundColor(bgColor);
                titleBar.setBackgroundColor(bgColor);
                titleLine.setBackgroundColor(bgColor);
                titleText.setTextColor(textColor);
                rightIconText.setTextColor(textColor);

            }
            // Runs in both branches, so the status bar style always follows the new background
            // brightness.
            setStatusBarDark(isDark);
            backButton.setNormalStateColor(iconColor);
            closeButton.setNormalStateColor(iconColor);
            rightIconAddView.setNormalStateColor(iconColor);
            rightIconView.setNormalStateColor(iconColor);

        } catch (Exception e) {
            // Any failure, including views not yet bound by init, is reported instead of thrown,
            // so colors may end up only partly applied.
            ErrorReporter.report(90000002, e, 0);
        }
    }

    /**
     * 使用指定的标题高度适配状态栏
     */
    public void setTitleSupportStatusBar(View topContainer, int height) {
        // The height is used by the one-argument overload, which sets it back to -1 after sizing
        // the container.
        this.titleHeight = height;
        setTitleSupportStatusBar(topContainer);
    }

    /**
     * 设置头部背景色
     */
    public void applyThemeColorString(String color, boolean isAnim) {
        // A result of 0, which includes the fallback passed here, is treated as no color and
        // changes nothing.
        int newColor = ColorUtils.parseColor(color, 0);
        if (newColor != 0) {
            applyThemeColor(newColor, isAnim);
        }
    }

    /**
     * 头部右侧加号图标
     *
     * @param subUrl         url地址
     * @param onClickListner 点击事件
     */
    public void setRightIconAdd(boolean isVisible, String subUrl, OnClickListener onClickListner) {
        // isVisible false returns early and leaves the icon in whatever state it had; only an
        // empty URL hides it.
        if (rightIconAddView == null || !isVisible) {
            return;
        }

        if (!TextUtils.isEmpty(subUrl)) {
            rightIconAddView.setVisibility(VISIBLE);
            ImageLoader2.loadImage(subUrl, rightIconAddView);
            rightIconAddView.setOnClickListener(onClickListner);
        } else {
            rightIconAddView.setVisibility(View.GONE);
        }
    }

    public void setRightButton(boolean isVisible, String type, String url, OnClickListener rightBtnListner) {
        setRightButtonWithHint(isVisible, type, url, false, rightBtnListner);
    }

    public void setRightButtonWithHint(boolean isVisible, String type, String url, boolean hasHint, OnClickListener rightBtnListner) {

        if (rightIconView == null || rightIconText == null) {
            return;
        }

        // Both right-side views and the hint are reset first, so each call starts hidden and a
        // type other than url or text shows at most the hint.
        rightIconView.setVisibility(View.GONE);
        rightIconText.setVisibility(View.GONE);
        rightHintView.setVisibility(View.INVISIBLE);

        if (!isVisible) {
            return;
        }

        rightHintView.setVisibility(hasHint ? View.VISIBLE : View.INVISIBLE);
        if ("url".equals(type)) {
            // url类型表示右上角显示一个图标。
            rightIconView.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(url, rightIconView);
            rightIconView.setOnClickListener(rightBtnListner);
        } else if ("text".equals(type)) {
            // text类型表示右上角显示文字。
            rightIconText.setVisibility(View.VISIBLE);
            // For the text type the url argument carries the label text.
            rightIconText.setText(url);
            rightIconText.setOnClickListener(rightBtnListner);
        }

    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // Only the bottom inset reaches the base handling; the top space comes from the status bar
        // placeholder sized in setStatusBarDoNotHaveTitle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 只改上左右
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);

    }

    public Integer getBaseTitleBackgroundColor() {
        // Gives 0 when the title bar is not bound yet; otherwise the background is read as a
        // ColorDrawable.
        Integer color = 0;
        if (titleBar != null) {
            color = ((ColorDrawable) titleBar.getBackground()).getColor();
        }
        return color;
    }

    public int getStatusBarHeight() {
        if (statusBarHeight == -1) {
            // Needs an Activity context; the measured value is then cached for every instance.
            statusBarHeight = StatusBarUtils.getStatusBarHeight((Activity) this.getContext());
        }
        return statusBarHeight;
    }

    public RelativeLayout getTitleView() {
        return this.titleBar;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setBaseActivityLeftButtonVisible(int visible) {
        if (backButton != null) {
            backButton.setVisibility(visible);
        }
    }

    public void setBaseTitleVisibility(boolean visible) {
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * (对模块外公开)设置关闭按钮点击事件
     */
    public void setOnCloseClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    /**
     * (对模块外公开)设置返回view事件
     */
    public void setOnReturnClickListener(OnClickListener listener) {
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
    }

    /**
     * 共通代码,设置状态栏深浅模式，必要时切换到主线程执行
     *
     * @param isDark 是否变为深色模式
     */
    public void setStatusBarDark(final boolean isDark) {
        // Window style changes must run on the UI thread, so calls from other threads are posted
        // to the main handler.
        if (MainThreadUtils.isMainThread()) {
            StatusBarUtils.setStatusBarDark((Activity) getContext(), isDark);
        } else {
            FqlPaySDK.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    StatusBarUtils.setStatusBarDark((Activity) getContext(), isDark);
                }
            });
        }
    }

    /**
     * 将占位 View 的高度加上状态栏高度。
     *
     * @param statusBarView 占位View
     */
    public void setStatusBarDoNotHaveTitle(View statusBarView) {
        // Returns without resizing when StatusBarUtils reports no translucent status bar support.
        if (!StatusBarUtils.isTranslucentStatusBarSupported()) {
            return;
        }

        if (statusBarHeight == -1) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight((Activity) getContext());
        }
        // The new height is the placeholder's current height plus the status bar height, for
        // example 0 + 63 = 63 px; the replacement params carry only width and height.
        int heightStatus = statusBarView.getLayoutParams().height;
        ViewGroup.MarginLayoutParams statusParams = null;
        //找到布局是哪个
        if (statusBarView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            statusParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightStatus + statusBarHeight);
            statusBarView.setLayoutParams(statusParams);
        } else if (statusBarView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            statusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightStatus + statusBarHeight);
            statusBarView.setLayoutParams(statusParams);
        } else if (statusBarView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            statusParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightStatus + statusBarHeight);
            statusBarView.setLayoutParams(statusParams);
        }
        // Layout params of any other type are left as they are, yet a layout pass is still
        // requested.
        statusBarView.requestLayout();
    }

    /**
     * 设置标题文字
     */
    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        if (titleText == null) {
            return;
        }
        // Text and image share the title slot, so showing text hides the image.
        titleText.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);
        titleText.setText(title);
    }

    /**
     * 设置title的点击事件
     */
    public void setTitleClickListener(OnClickListener listener) {
        if (titleText != null) {
            titleText.setOnClickListener(listener);
        }
    }

    /**
     * 设置标题图片
     */
    public void setTitleImage(String url) {
        // A URL that NetWorkInfo rejects changes nothing and keeps the current text or image.
        if (NetWorkInfo.isNetworkUrl(url)) {
            titleText.setVisibility(View.GONE);
            titleImage.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(url, titleImage);
        }
    }

    /**
     * 共通代码,自动适应半透明状态栏
     *
     * @param topContainer 最顶级的容器(titleBar,statusBar,颜色一样)
     */
    public void setTitleSupportStatusBar(View topContainer) {
        if (!StatusBarUtils.isTranslucentStatusBarSupported()) {
            return;
        }

        if (statusBarHeight == -1) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight((Activity) getContext());
        }

        // -1 means no one-off height was given, so the default dimension resource is used.
        if (titleHeight == -1) {
            titleHeight = getResources().getDimensionPixelSize(R.dimen.ixlelor_title_height);
        }

        ViewGroup.MarginLayoutParams statusParams = null;
        if (topContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // Container height is title height plus status bar height, for example 132 + 63 = 195
            // px.
            statusParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight + statusBarHeight);
            topContainer.setLayoutParams(statusParams);
        } else if (topContainer.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            statusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight + statusBarHeight);
            topContainer.setLayoutParams(statusParams);
        } else if (topContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            statusParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight + statusBarHeight);
            topContainer.setLayoutParams(statusParams);
        }
        // Cleared so that a height from the two-argument overload is not reused by later calls.
        titleHeight = -1;
    }

    /**
     * 为无标题作适配
     *
     * @param isVisible 是否有标题
     */
    public void setTitleVisibility(boolean isVisible) {
        // Hides the title bar and the status placeholder together, unlike setBaseTitleVisibility,
        // which touches only the bar and leaves the flag alone.
        titleVisible = isVisible;
        if (titleBar != null) {
            titleBar.setVisibility(titleVisible ? VISIBLE : GONE);
        }
        if (statusBarView != null) {
            statusBarView.setVisibility(titleVisible ? VISIBLE : GONE);
        }
    }

}
