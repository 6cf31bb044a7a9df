/*
 * Hosts one chat conversation in an EaseChatFragment, configured from the launching intent's
 * extras. The chatter id is kept so that a new intent for the same chatter reuses this screen
 * while one for someone else replaces it. Back presses are routed to the fragment instead of the
 * activity.
 */
package com.qualeza.sindex.easemob;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.qualeza.sindex.R;
import com.qualeza.sindex.model.user.User;
import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.ui.EaseChatFragment;
import com.peltatec.base.view.BaseActionBar;

public class ChatActivity extends EaseBaseActivity {


    private EaseChatFragment chatFragment;
    String chatterId;
    private User currentUser;

    private void initActionBar() {
        BaseActionBar actionBar = findViewById(R.id.base_actionbar);
        actionBar.setTitle("联系客服");
    }

    /**
     * Does not call super, so whether the screen closes depends on the fragment's onBackPressed.
     */
    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initActionBar();
        currentUser = User.current();
        // The launching intent must carry extras. "chatter_id" is kept for onNewIntent, and the
        // whole extras bundle also becomes the fragment's arguments.
        chatterId = getIntent().getExtras().getString("chatter_id");
        String chatterNick = getIntent().getExtras().getString("chatter_name");
        String chatterAvator = getIntent().getExtras().getString("chatter_avator");
        chatFragment = new EaseChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        // Passes the current user's name along with the "chatter_name" and "chatter_avator"
        // extras.
        chatFragment.setUserAttrs(currentUser.name, chatterNick, chatterAvator);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, chatFragment);
        transaction.commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity is opened
        String userId = intent.getStringExtra("chatter_id");
        // Example: opened for id A, a new intent for A is handled here, while one for B finishes
        // this screen and starts a fresh one for B.
        if (chatterId.equals(userId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }
}
