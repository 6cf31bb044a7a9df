/*
 * Base for activities whose layout goes either into a shared frame with an action bar or straight
 * into the window. setContentView goes through setContentWithActionBar, which builds the frame,
 * takes the bar colour and back icon from the subclass, inflates the layout into the content area
 * and then runs the three init hooks. Titles set later reach the bar through onTitleChanged.
 */
package com.peltatec.base;

import androidx.appcompat.app.AppCompatActivity;

import com.peltatec.base.view.BaseActionBar;
import com.qualeza.sindex.R;

/**
 * Once a subclass has set its content, initView, initData and initListeners run in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Null when the content was set without the action bar. */
    protected BaseActionBar actionBar;

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract int getActionBarColor();

    protected abstract int getBackIconRes();

    @Override
    public void setContentView(int layoutResID) {
        // Plain setContentView always uses the action bar frame.
        setContentWithActionBar(layoutResID, true);
    }

    /**
     * Without the action bar the layout fills the window and brings its own back and title views.
     */
    protected void setContentWithActionBar(int layoutResID, boolean withActionBar) {
        if (withActionBar) {
            // The frame has to be set first, because the lookups below search it for the bar and
            // the content area.
            super.setContentView(R.layout.base_activity);
            actionBar = findViewById(R.id.base_actionbar);
            actionBar.setBackgroundColor(getActionBarColor());
            actionBar.setBackIcon(getBackIconRes(), v -> onBackClicked());
            // Inflating with a parent attaches the subclass layout inside base_content.
            getLayoutInflater().inflate(layoutResID, findViewById(R.id.base_content));
        } else {
            super.setContentView(layoutResID);
        }
        initView();
        initData();
        initListeners();
    }

    protected void setContentLayout(int layoutResID, boolean withActionBar) {
        setContentWithActionBar(layoutResID, withActionBar);
    }

    protected void setActionBarTitle(String title) {
        setTitle(title);
    }

    protected void setTitleText(String title) {
        setTitle(title);
    }

    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Every title set on the activity, setTitle included, shows in the action bar.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // actionBar is null until content has been set with the frame.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
