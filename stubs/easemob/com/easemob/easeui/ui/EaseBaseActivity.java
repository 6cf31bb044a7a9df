/*
 * Stand-in for EaseUI's EaseBaseActivity (Easemob's chat UI module): the base of the chat screen.
 */
package com.easemob.easeui.ui;

import androidx.appcompat.app.AppCompatActivity;

public class EaseBaseActivity extends AppCompatActivity {
}
