/*
 * Feeds a ListView with MessageBean rows, showing each message's content and its time as formatted
 * by TimeFormatter. Rows are recycled through the view-holder pattern.
 */
package com.qualeza.sindex.biz.personal.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.model.personal.MessageBean;
import com.qualeza.sindex.utils.TimeFormatter;
import com.peltatec.base.BaseListAdapter;

public class MessageAdapter extends BaseListAdapter<MessageBean> {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // A new row gets its holder stored in its tag. A recycled convertView gets its holder back
        // from the tag, so every row this adapter inflates must carry a MessageViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_message, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        MessageBean item = getItem(position);
        // Views are filled on every call, recycled or not, so no text from a previous item is left
        // behind.
        holder.contentView.setText(item.content);
        holder.timeView.setText(TimeFormatter.formatRelativeTime(item.time));
        return convertView;
    }


    /**
     * Caches the two TextViews, so findViewById runs once per inflated row instead of once per
     * bind.
     */
    class MessageViewHolder {
        private TextView contentView;
        private TextView timeView;
        public MessageViewHolder(View view) {
            contentView = view.findViewById(R.id.message_content);
            timeView = view.findViewById(R.id.message_time);
        }

    }
}
