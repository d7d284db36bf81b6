/*
 * Lists friends by name, with a status note for requests not yet accepted. The status is worked
 * out from the contact flag and the XMPP presence fetched for each row, and it is shown only when
 * it is the pending state. Rows are recycled through a view holder.
 */
package com.dalvedor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvedor.chat.entity.Friends;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.CircleImageView;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class ContactsExListAdapter extends BaseAdapter {

	private Context context;
	private List<Friends> listfriend;
	private XMPPAPIManager serverAPIManager;

	public ContactsExListAdapter(Context context, XMPPAPIManager serverAPIManager, List<Friends> listEntries) {
		this.context = context;
		this.listfriend = listEntries;
		this.serverAPIManager = serverAPIManager;
	}

	@Override
	public int getCount() {
		return listfriend.size();
	}

	@Override
	public Object getItem(int i) {
		return listfriend.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoler holer = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.contacts_child_list_item, parent, false);
			holer = new ViewHoler();
			holer.headImg = (CircleImageView) view.findViewById(R.id.headImageView);
			holer.nameText = (TextView) view.findViewById(R.id.childName);
			holer.statuText = (TextView) view.findViewById(R.id.statusText);
			view.setTag(holer);
		} else {
			holer = (ViewHoler) view.getTag();
		}
		
		Friends friend = listfriend.get(position);
		String user = friend.getUser();
		// Presence is fetched for every row, before the contact flag is checked.
		Presence presence = serverAPIManager.getUserPresence(user);// 获取用户的在线状态
		// Presence == user状态信息
		String status = "离线";
		if (friend.getContact() == 0) {
			status = "等待验证";
		} else if (presence.getType() != null && presence.getType() == Presence.Type.available) { // 用户在线状态
			status = "在线";
		}
		// Only the pending status is displayed, wrapped in parentheses, e.g. "(等待验证)"; online and
		// offline both clear the text, which also resets reused rows.
		if (status.equals("等待验证")) {
			holer.statuText.setText("("+status+")");
		} else {
			holer.statuText.setText("");
		}
		holer.nameText.setText(friend.getName());
		return view;
	}

	static class ViewHoler {
		CircleImageView headImg;
		TextView nameText;
		TextView statuText;
	}
}
