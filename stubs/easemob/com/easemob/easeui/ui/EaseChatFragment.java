/*
 * Stand-in for EaseUI's EaseChatFragment (Easemob's chat UI module). The chat service cannot be had: the fragment
 * only says so, naming the contact from the arguments ("chatter_name") the chat screen hands it.
 */
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class EaseChatFragment extends Fragment {

    public void setUserAttrs(String myNick, String toNick, String toAvatar) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        String nick = getArguments() == null ? null : getArguments().getString("chatter_name");
        text.setText((nick == null ? "" : nick + "\n") + "聊天服务暂不可用");
        return text;
    }

    public void onBackPressed() {
        requireActivity().finish();
    }
}
