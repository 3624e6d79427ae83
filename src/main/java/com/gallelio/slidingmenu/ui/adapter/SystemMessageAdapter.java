/*
 * Turns FriendEntry system notifications into list rows: setItems copies the given list, and
 * getView picks a type label and detail-link state from the entry's rank, greys out entries marked
 * as added, and shows the name, HTML content and relative creation time. The label passes through
 * the messageText field between the rank switch and setText. Binding a row of rank 5, 7 or 8 sets
 * the entry's added flag, so that entry stays greyed on every later bind.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.component.EmojiTextView;
import com.gallelio.slidingmenu.ui.vo.FriendEntry;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * A private copy of the list given to setItems, so later changes to the caller's list are not
	 * seen; a null argument throws from the ArrayList constructor.
	 */
	private ArrayList<FriendEntry> items;
	/**
	 * Scratch value overwritten in each getView call before use; it keeps the label of the last
	 * row bound.
	 */
	private String messageText = "";

	public SystemMessageAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setItems(List<FriendEntry> items) {
		this.items = new ArrayList<FriendEntry>(items);
	}

	@Override
	public int getCount() {
		return CommonUtils.isListEmpty(items) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1为评论 2为回复 3为答案 4为邀请回答 5圈申请拒绝 6好友申请拒绝 7圈被解散 8添加好友成功 9为回复
		SystemMessageViewHolder holder = null;
		if (convertView == null) {
			holder = new SystemMessageViewHolder();
			convertView = inflater.inflate(R.layout.system_message_item, null);
			holder.detailLayout = convertView.findViewById(R.id.layout_to_detail);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_message_type);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.contentView = (EmojiTextView) convertView.findViewById(R.id.tv_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_date_time);
			holder.moreView = (TextView) convertView.findViewById(R.id.tv_look_more);
			convertView.setTag(holder);
		} else {
			holder = (SystemMessageViewHolder) convertView.getTag();
		}
		FriendEntry temp = items.get(position);
		// The link text is reset on each bind because rank 6 replaces it, and a recycled row would
		// otherwise keep that replacement.
		holder.moreView.setText("查看详情");
		switch (temp.getRank()) {
		case 1:
			this.messageText = "收到一条新评论";
			holder.detailLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			this.messageText = "收到一条新回复";
			holder.detailLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			this.messageText = "有人给出了新的答案";
			holder.detailLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			this.messageText = "邀请你去回答一下";
			holder.detailLayout.setVisibility(View.VISIBLE);
			break;
		// Ranks 5, 7 and 8 hide the detail link and mark the entry as added, which selects the
		// grey colors below; rank 6 keeps the link with other text, and unknown ranks get an empty
		// label and no link.
		case 5:
			this.messageText = "您的加群申请被拒绝";
			holder.detailLayout.setVisibility(View.GONE);
			temp.setAdded(true);
			break;
		case 6:
			this.messageText = "添加好友请求被拒绝";
			holder.detailLayout.setVisibility(View.VISIBLE);
			holder.moreView.setText("再次申请");
			break;
		case 7:
			this.messageText = "群被解散了";
			holder.detailLayout.setVisibility(View.GONE);
			temp.setAdded(true);
			break;
		case 8:
			this.messageText = "有新的好友了";
			holder.detailLayout.setVisibility(View.GONE);
			temp.setAdded(true);
			break;
		case 9:
			this.messageText = "收到一条新回复";
			holder.detailLayout.setVisibility(View.VISIBLE);
			break;
		default:
			this.messageText = "";
			holder.detailLayout.setVisibility(View.GONE);
			break;
		}
		holder.typeView.setText(messageText);
		// An entry marked added, whether by the switch above or already true on the entry, uses
		// grey for all five texts; otherwise black, orange and mid-grey are used. Both branches
		// set every color so a recycled row cannot keep the old ones.
		if (temp.isAdded()) {
			holder.typeView.setTextColor(Color.parseColor("#adadad"));
			holder.nameView.setTextColor(Color.parseColor("#adadad"));
			holder.contentView.setTextColor(Color.parseColor("#adadad"));
			holder.timeView.setTextColor(Color.parseColor("#adadad"));
			holder.moreView.setTextColor(Color.parseColor("#adadad"));
		} else {
			holder.typeView.setTextColor(Color.BLACK);
			holder.nameView.setTextColor(Color.parseColor("#ff6600"));
			holder.contentView.setTextColor(Color.parseColor("#888888"));
			holder.timeView.setTextColor(Color.parseColor("#888888"));
			holder.moreView.setTextColor(Color.parseColor("#888888"));
		}
		if (!CommonUtils.isNullOrEmpty(temp.getName())) {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(temp.getName());
		} else {
			holder.nameView.setVisibility(View.GONE);
		}
		// The entry's avatar value is parsed as HTML and shown as the message body.
		holder.contentView.setText(Html.fromHtml(temp.getAvatar()));
		holder.timeView.setText(CommonUtils.formatRelativeDay(temp
				.getCreateTime()));
		return convertView;
	}

	class SystemMessageViewHolder {
		View detailLayout;
		TextView typeView;
		TextView nameView;
		EmojiTextView contentView;
		TextView timeView;
		TextView moreView;
	}
}
