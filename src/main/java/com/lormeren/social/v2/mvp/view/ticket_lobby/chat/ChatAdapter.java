/*
 * Renders chat messages in a ListView, reusing or inflating a row layout per position and filling
 * it from a ChatMessageItem's nick, message, colours, gravity and balloon background. The list
 * given to the constructor is the same list ArrayAdapter keeps, so items appended through add are
 * the ones getView reads by position.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeren.social.R;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatMessageItem> {
	private Context context;
	private List<ChatMessageItem> objects;

	public ChatAdapter(Context context, List<ChatMessageItem> objects) {
		// The resource id -1 is never used because getView is overridden and inflates its own
		// layout.
		super(context, -1, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows keep whatever state the previous item set, so setMessage assigns every
		// property, including nick visibility, on each call.
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.ticket_room_chat_message_item, null);
		}

		setMessage(convertView, objects.get(position));

		return convertView;
	}
	
	private void setMessage(View convertView, ChatMessageItem chatMessageItem) {
		LinearLayout main 				= (LinearLayout) convertView.findViewById(R.id.linearLayoutChatMessageItem);
		LinearLayout baloon 			= (LinearLayout) convertView.findViewById(R.id.linearLayoutBaloon);
		TextView tvNick 				= (TextView) convertView.findViewById(R.id.textViewMessageNick);
		TextView tvMessage 				=  (TextView) convertView.findViewById(R.id.textViewMessage);
		
		main.setGravity(chatMessageItem.getBaloonGravity());
		baloon.setBackgroundResource(chatMessageItem.getBaloonBackground());
		tvNick.setText(chatMessageItem.getNick());
		tvNick.setTextColor(chatMessageItem.getNickColor());
		tvMessage.setText(chatMessageItem.getMessage());
		tvMessage.setTextColor(chatMessageItem.getMessageColor());
		
		// Hides the nick line for items with an empty nick, such as the local echo built by
		// ChatView; a null nick would throw here.
		if(chatMessageItem.getNick().isEmpty()) {
			tvNick.setVisibility(View.GONE);
		}else {
			tvNick.setVisibility(View.VISIBLE);
		}
	}
}
