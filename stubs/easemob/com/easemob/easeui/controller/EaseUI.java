/*
 * Stand-in for EaseUI's EaseUI controller (Easemob's chat UI module). The chat service cannot be had, so there is
 * nothing to set up.
 */
package com.easemob.easeui.controller;

import android.content.Context;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    public static EaseUI getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
