/*
 * Turns each ChatMessageItem into one chat-bubble row for a ListView. getView reuses the recycled
 * row when one is passed in and otherwise inflates the row layout; setMessage then copies the
 * item's gravity, background, nick, text and colours onto that row's views. The adapter keeps its
 * own reference to the list given to ArrayAdapter and reads items from it by position.
 */
package com.galrelio.multiplayer.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelio.buraco.R;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatMessageItem> {

    private Context context;
    private List<ChatMessageItem> items;

    public ChatAdapter(Context context, List<ChatMessageItem> items) {
        // The resource id -1 is never used for inflation, because getView is overridden and
        // inflates its own row layout.
        super(context, -1, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A non-null convertView is a row the ListView recycled, so it is reused instead of
        // inflated again.
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.list_view_chat_message_item, null);
        }
        setMessage(itemView, items.get(position));
        return itemView;
    }

    private void setMessage(View itemView, ChatMessageItem item) {
        LinearLayout linearLayoutChatMessageItem = (LinearLayout) itemView.findViewById(R.id.linearLayoutChatMessageItem);
        LinearLayout linearLayoutBaloon = (LinearLayout) itemView.findViewById(R.id.linearLayoutBaloon);
        TextView textViewMessageNick = (TextView) itemView.findViewById(R.id.textViewMessageNick);
        TextView textViewMessage = (TextView) itemView.findViewById(R.id.textViewMessage);

        linearLayoutChatMessageItem.setGravity(item.getBaloonGravity());
        linearLayoutBaloon.setBackgroundResource(item.getBaloonBackground());
        textViewMessageNick.setText(item.getNick());
        textViewMessageNick.setTextColor(item.getNickColor());
        textViewMessage.setText(item.getMessage());
        textViewMessage.setTextColor(item.getMessageColor());

        // Rows are recycled, so both branches are needed. A row last bound to an own message has
        // an empty nick (ChatView's private addMessage never sets one) and a GONE nick view, so
        // that view must be set VISIBLE again for a message that has a nick.
        if (item.getNick().isEmpty()){
            textViewMessageNick.setVisibility(View.GONE);
        } else {
            textViewMessageNick.setVisibility(View.VISIBLE);
        }
    }
}
