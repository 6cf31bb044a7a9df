/*
 * Reports keyboard shows and hides by watching the height of the activity's content view on each
 * layout pass. The first non-zero height becomes the keyboard-free baseline, and each later change
 * is compared with it before the listener is called. It registers in the constructor, and a
 * listener set afterwards misses earlier changes.
 */
package com.qualeza.sindex.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听键盘的显示隐藏
 */
public class KeyboardHeightObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    private View contentView;
    private int lastHeight;
    private int baseHeight;
    private KeyboardListener listener;

    public KeyboardHeightObserver(Activity activity) {
        // Without an activity or a content view nothing registers, so the listener is never
        // called.
        if (activity == null) return;
        contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            register();
        }
    }

    /**
     * 注册
     */
    private void register() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 反注册
     */
    public void unregister() {
        if (contentView != null) {
            // Removal is available only from Jelly Bean, so on older versions the observer stays
            // registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        int currentHeight = contentView.getHeight();
        if (currentHeight == 0) {
            return;
        }
        boolean hasChange = false;
        if (lastHeight == 0) {
            // 不作比较， 记录当前高度坐标
            lastHeight = currentHeight;
            baseHeight = currentHeight;
        } else {
            if (lastHeight != currentHeight) {
                hasChange = true;
                lastHeight = currentHeight;
            }
        }

        if (hasChange) {
            // 发生变化之后， 与初始高度比较判断键盘显示还是隐藏
            boolean isShow = baseHeight != currentHeight;
            // A baseline of 2000 and a current height of 1200 give isShow true and a keyboard
            // height of 800; returning to 2000 gives false and 0.
            int keyboardHeight = baseHeight - currentHeight;
            if (listener != null) {
                listener.onKeyboardChanged(isShow, keyboardHeight);
            }
        }
    }


    public interface KeyboardListener {
        void onKeyboardChanged(boolean isShow, int keyboardHeight);
    }
}
