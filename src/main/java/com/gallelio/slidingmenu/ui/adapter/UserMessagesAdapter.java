/*
 * Renders MessageVO notifications of one MessageType as list rows, using the inflater and context
 * inherited from ContextBaseAdapter. setMessages stores a copy of the messages together with the
 * type, and that single type steers every row in getView. It chooses the title string, whether
 * read messages collapse to a deleted tag, and which MessageVO fields fill the quoted resource
 * block. The row's user name comes from getPath, its time from getSize and its avatar from
 * getExtension.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.MessageVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserMessagesAdapter extends ContextBaseAdapter {

	private List<MessageVO> messages;
	/**
	 * Applies to every row; it must not be null once rows are drawn, since getView switches on it.
	 */
	private BonConstants.MessageType type;

	public UserMessagesAdapter(Context context, DragListView dragListView) {
		super(context);
	}

	public void setMessages(List<MessageVO> messages, BonConstants.MessageType type) {
		// Copies the list, so the caller's later edits are not shown; a null list throws here.
		this.messages = new ArrayList<MessageVO>(messages);
		this.type = type;
	}

	@Override
	public int getCount() {
		return CommonUtils.isListEmpty(messages) ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the MessageVO.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageVO message = messages.get(position);

		UserMessagesViewHolder holder;
		if (convertView == null) {
			holder = new UserMessagesViewHolder();

			convertView = inflater.inflate(R.layout.user_messages_item, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.user_messages_avatar);

			holder.childPicture = (ImageView) convertView
					.findViewById(R.id.user_messages_child_picture);

			holder.childSummary = (TextView) convertView
					.findViewById(R.id.user_messages_child_summary);

			holder.deleteTag = (TextView) convertView
					.findViewById(R.id.tv_is_delete);
			holder.childTitle = (TextView) convertView
					.findViewById(R.id.user_messages_child_title);
			holder.mainComment = (TextView) convertView
					.findViewById(R.id.user_messages_main_comment);

			holder.userName = (TextView) convertView
					.findViewById(R.id.user_messages_user_name);

			holder.timeView = (TextView) convertView
					.findViewById(R.id.user_messages_time);

			holder.childResource = (LinearLayout) convertView
					.findViewById(R.id.user_messages_child_resource);

			holder.parentName = (TextView) convertView
					.findViewById(R.id.tv_parent_name);

			convertView.setTag(holder);
		} else {
			holder = (UserMessagesViewHolder) convertView.getTag();
		}

		// The title is made visible first so a recycled row hidden by the default branch shows
		// again for FORWORD, COMMENT and REPLY.
		holder.childTitle.setVisibility(View.VISIBLE);

		switch (type) {

		case FORWORD:
			holder.childTitle.setText(context
					.getString(R.string.forword_my_share_info));
			break;
		case COMMENT:
			holder.childTitle.setText(context
					.getString(R.string.comment_my_topic));
			break;
		case REPLY:
			holder.childTitle.setText(context
					.getString(R.string.reply_my_topic));
			break;

		default:
			holder.childTitle.setVisibility(View.GONE);
			break;
		}

		// Hidden first so a recycled row drops an earlier caption; it is shown again only for a
		// non-empty caption.
		holder.mainComment.setVisibility(View.GONE);
		if (!CommonUtils.isNullOrEmpty(message.getCaption())) {
			holder.mainComment.setVisibility(View.VISIBLE);
			holder.mainComment.setText(message.getCaption());
		}

		holder.userName.setText(message.getPath());

		holder.timeView.setText(CommonUtils.formatRelativeDay(message.getSize()));

		holder.avatar.setTag(position);
		ImageLoader.getInstance().displayImage(message.getExtension(), holder.avatar,
				ImageOptions.defaultItemOptions());

		// Both are reset on each bind before the branch below chooses between them.
		holder.deleteTag.setVisibility(View.GONE);
		holder.childResource.setVisibility(View.VISIBLE);
		// For any type but REPLY, a read message shows only the deleted tag; REPLY rows always
		// show the resource block, read or not.
		if (type != BonConstants.MessageType.REPLY && message.isRead()) { // 如果已被阅读，则显示已删除标签
			holder.deleteTag.setVisibility(View.VISIBLE);
			holder.childResource.setVisibility(View.GONE);
		} else {
			// The resource type matters only outside REPLY: both REPLY branches fill the parent
			// name from getLabel and the summary from getText as HTML or empty, and hide the
			// picture.
			if (message.getResType() == BonConstants.ResType.NEWS) {
				if (type == BonConstants.MessageType.REPLY) {
					holder.parentName.setText(message.getLabel());
					holder.childSummary
							.setText(!CommonUtils.isNullOrEmpty(message
									.getText()) ? Html.fromHtml(message
									.getText()) : "");
					holder.childPicture.setVisibility(View.GONE);
				} else {
					// Non-reply news rows use a fixed parent label, the summary field as HTML, and
					// the description field as the picture URL when it is non-empty.
					holder.parentName.setText("新闻");

					if (!CommonUtils.isNullOrEmpty(message.getSummary())) {
						holder.childSummary.setText(Html.fromHtml(message
								.getSummary()));
					} else {
						holder.childSummary.setText("");
					}

					if (!CommonUtils.isNullOrEmpty(message.getDescription())) {
						holder.childPicture.setTag(message.getDescription());
						holder.childPicture.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(message.getDescription(),
								holder.childPicture,
								ImageOptions.defaultItemOptions());
					} else {
						holder.childPicture.setVisibility(View.GONE);
					}
				}
			} else {
				if (type == BonConstants.MessageType.REPLY) {
					holder.parentName.setText(message.getLabel());
					holder.childSummary
							.setText(!CommonUtils.isNullOrEmpty(message
									.getText()) ? Html.fromHtml(message
									.getText()) : "");
					holder.childPicture.setVisibility(View.GONE);
				} else {
					// Other resources show the sender as parent name, the source field as HTML,
					// and the small URL of the first image as the picture; for example, a message
					// with three images shows only the first one's thumbnail.
					holder.parentName.setText(message.getSender());

					if (!CommonUtils.isNullOrEmpty(message.getSource())) {
						holder.childSummary.setText(Html.fromHtml(message
								.getSource()));
					} else {
						holder.childSummary.setText("");
					}

					if (!CommonUtils.isArrayEmpty(message.getImages())) {
						holder.childPicture.setVisibility(View.VISIBLE);
						holder.childPicture.setTag(position);
						ImageLoader.getInstance().displayImage(
								message.getImages()[0].getSmallUrl(),
								holder.childPicture,
								ImageOptions.defaultItemOptions());
					} else {
						holder.childPicture.setVisibility(View.GONE);
					}
				}
			}

		}

		return convertView;
	}

	class UserMessagesViewHolder {
		public ImageView avatar;
		public TextView userName;
		public TextView timeView;
		public TextView mainComment;
		public ImageView childPicture;
		public TextView childTitle;
		public TextView childSummary;
		public TextView deleteTag;
		public LinearLayout childResource;
		public TextView parentName;
	}

}
