/*
 * Binds a list of feed entries to rows of a scrolling list, one inflated row per visible entry,
 * reusing recycled rows through a cached ViewHolder. getView fills a header (avatar, name,
 * relative time, company, position, labels, question icon), then either an original-post body with
 * text and up to nine images or a forwarded-post body, then like and comment counts. Row views
 * carry tags holding the row position, or a "position-index" string for grid images, which the
 * click handlers read back at click time. Text and avatar clicks go to the registered
 * ItemActionListener, while image clicks are handled here and open ImageActivity with the post's
 * image URLs. setItems must be called with a list before getView can run, because getView and
 * onClick index straight into the stored copy.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.BonConstants.ResType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.ui.activity.ImageActivity;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.gallelio.slidingmenu.ui.vo.ImageUrlVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnClickListener so one shared instance handles every image click; it finds the entry
 * and image through the clicked view's tag, not through which holder the view belongs to.
 */
public class StreamHallAdapter extends ContextBaseAdapter implements OnClickListener {

	/**
	 * Private copy of the feed entries made in setItems; null until setItems is first called.
	 */
	private List<FeedVO> items;
	/**
	 * When true, rows whose user id is the string "0" show the nickname and avatar from
	 * setSelfInfo, and forwarded rows leave out the forwarder's name prefix.
	 */
	private boolean isSelf = false;
	private ItemActionListener actionListener;
	private String nickName;
	private String avatarUrl;
	/**
	 * Square cell size shared by all nine grid image views; one instance is reused for every row.
	 */
	private LayoutParams gridImageParams;	
	/**
	 * Full-width size for a lone image; height follows the loaded image.
	 */
	private LayoutParams singleImageParams;

	/**
	 * Grid cells split the screen width minus a 95 dp reserve into three equal squares. For
	 * example, if dpToPx(95) returns 285 on a 1080-pixel-wide screen, each cell is (1080 - 285) /
	 * 3 = 265 pixels square. The single image takes the screen width minus 85 dp. Both are
	 * computed once here, so a later change in screen width does not resize them.
	 */
	public StreamHallAdapter(Context context, DragListView listView) {
		super(context);
		int margin = CommonUtils.dpToPx(context, 95);
		int width = (CommonUtils.getScreenWidth(context) - margin) / 3;
		gridImageParams = new LinearLayout.LayoutParams(width, width);
		gridImageParams.rightMargin = CommonUtils.dpToPx(context, 2);
		
		int singleImageWidth = CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 85);
		singleImageParams = new LinearLayout.LayoutParams(singleImageWidth, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Holds the child views of one inflated row so findViewById runs only when a row is first
	 * inflated; it is stored as the row's tag and read back when the row is recycled.
	 */
	class ViewHolder {
		// 用户头部
		public ImageView ivUserAvatar;
		public TextView tvUserName;
		public TextView tvDateTime;
		// 原创视图
		public View layoutSelfRes;
		public TextView tvSelfContent;
		public ImageView ivSingleImg;
		// 转发视图
		public View layoutZhuanfaRes;
		public TextView tvComment;
		public ImageView ivRootImg;
		public TextView tvRootContent;
		public View layoutClickZan; // 点赞布局
		public TextView tvClickZan;
		public View layoutClickComment; // 评论布局
		public TextView tvClickComment;
		public TextView tvCommentTip; // 显示评论
		public View layoutMoreImg; // 显示多图的布局
		/**
		 * Nine cells of the multi-image grid, filled in order by image count, except that four
		 * images skip iv3 and use iv1, iv2, iv4 and iv5.
		 */
		public ImageView iv1;
		public ImageView iv2;
		public ImageView iv3;
		public ImageView iv4;
		public ImageView iv5;
		public ImageView iv6;
		public ImageView iv7;
		public ImageView iv8;
		public ImageView iv9;
		public TextView tvLookAll; // 显示查看全文
		ImageView ivIconAskTip; // 显示提问标识
		TextView tvLabel; // 显示个人标签
		TextView tvUserCompany; // 显示公司
		TextView tvUserPosition; // 显示职位
		TextView tvVerticalLine; // 显示竖线
	}

	/**
	 * Recycled rows keep the visibility left by the entry shown before, so each bind hides these
	 * sections first and then shows only what the current entry needs. The like and comment
	 * layouts are turned back on near the end of getView.
	 */
	private void resetViewVisibility(ViewHolder holder) {
		holder.layoutSelfRes.setVisibility(View.GONE);
		holder.layoutZhuanfaRes.setVisibility(View.GONE);
		holder.tvLookAll.setVisibility(View.GONE);
		holder.layoutClickComment.setVisibility(View.GONE);
		holder.layoutClickZan.setVisibility(View.GONE);
	}

	/**
	 * Each callback receives the row position read from the clicked view's tag, which is an index
	 * into the list given to setItems.
	 */
	public interface ItemActionListener {
		void onCommentClick(int position);

		void onAvatarClick(int position);

		void onZanClick(int position);

		void onLookAllClick(int position);
	}

	/**
	 * A null listener is allowed; the click handlers in getView check for null and then ignore the
	 * click.
	 */
	public void setActionListener(ItemActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Copies the list, so later changes to the caller's list are not seen until setItems is called
	 * again; a null argument throws NullPointerException from the ArrayList constructor. Nothing
	 * here redraws the list, so the caller has to notify the list itself.
	 */
	public void setItems(List<FeedVO> items) {
		this.items = new ArrayList<FeedVO>(items);
	}

	/**
	 * Must be set before rows are bound for the "0" user id substitution to show the right name
	 * and avatar; rows already shown update only on their next bind.
	 */
	public void setSelfInfo(boolean isSelf, String nickName, String avatarUrl) {
		this.isSelf = isSelf;
		this.nickName = nickName;
		this.avatarUrl = avatarUrl;
	}

	@Override
	public int getCount() {
		// Returns 0 whenever CommonUtils.isListEmpty reports the list as empty, which keeps
		// items.size() from being called in that case.
		return !CommonUtils.isListEmpty(items) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay tied to an entry after setItems reorders or
		// replaces the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched first because every later step reads from it; a position outside the stored list
		// throws here.
		final FeedVO item = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the root's layout attributes from the XML file are
			// not applied.
			convertView = inflater.inflate(R.layout.stream_hall_item, null);
			holder.ivUserAvatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tvDateTime = (TextView) convertView.findViewById(R.id.tv_date_time);
			holder.layoutSelfRes = convertView.findViewById(R.id.layout_self_res);
			holder.tvSelfContent = (TextView) convertView.findViewById(R.id.tv_self_content);
			holder.ivSingleImg = (ImageView) convertView.findViewById(R.id.iv_single_img);
			// The adapter itself is registered once per inflated row, since this listener never
			// changes and works only from the tag set at bind time.
			holder.ivSingleImg.setOnClickListener(this);
			
			holder.layoutMoreImg = convertView.findViewById(R.id.layout_more_img);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
			holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
			holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
			holder.iv4 = (ImageView) convertView.findViewById(R.id.iv4);
			holder.iv5 = (ImageView) convertView.findViewById(R.id.iv5);
			holder.iv6 = (ImageView) convertView.findViewById(R.id.iv6);
			holder.iv7 = (ImageView) convertView.findViewById(R.id.iv7);
			holder.iv8 = (ImageView) convertView.findViewById(R.id.iv8);
			holder.iv9 = (ImageView) convertView.findViewById(R.id.iv9);
			holder.iv1.setOnClickListener(this);
			holder.iv2.setOnClickListener(this);
			holder.iv3.setOnClickListener(this);
			holder.iv4.setOnClickListener(this);
			holder.iv5.setOnClickListener(this);
			holder.iv6.setOnClickListener(this);
			holder.iv7.setOnClickListener(this);
			holder.iv8.setOnClickListener(this);
			holder.iv9.setOnClickListener(this);
			
			holder.layoutZhuanfaRes = convertView.findViewById(R.id.layout_zhuanfa_res);
			holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.ivRootImg = (ImageView) convertView.findViewById(R.id.iv_root_img);
			holder.tvRootContent = (TextView) convertView.findViewById(R.id.tv_root_content);
			holder.layoutClickZan = convertView.findViewById(R.id.layout_click_zan);
			holder.tvClickZan = (TextView) convertView.findViewById(R.id.tv_click_zan);
			holder.layoutClickComment = convertView.findViewById(R.id.layout_click_comment);
			holder.tvClickComment = (TextView) convertView.findViewById(R.id.tv_click_comment);
			holder.tvCommentTip = (TextView) convertView.findViewById(R.id.tv_comment_tip);
			holder.tvLookAll = (TextView) convertView.findViewById(R.id.tv_look_all);
			holder.ivIconAskTip = (ImageView) convertView.findViewById(R.id.iv_icon_ask_tip);
			holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
			holder.tvUserCompany = (TextView) convertView.findViewById(R.id.tv_user_company);
			holder.tvUserPosition = (TextView) convertView.findViewById(R.id.tv_user_position);
			holder.tvVerticalLine = (TextView) convertView.findViewById(R.id.tv_vertical_line);
			// Later calls for this row take the else branch and reuse the cached lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must run before any section is filled, otherwise views shown for a previous entry in
		// this recycled row would stay visible.
		resetViewVisibility(holder);
		// Tags are set again on every bind because a recycled row may now show another position;
		// the listeners below read the tag when clicked rather than capturing position.
		holder.layoutClickZan.setTag(position);
		holder.layoutClickComment.setTag(position);
		holder.tvCommentTip.setTag(position);
		holder.tvLookAll.setTag(position);
		// 初始化头部数据
		if (isSelf && "0".equals(item.getUser().getUserId())) {
			// For the signed-in user's own rows (isSelf set and user id "0"), the avatar and
			// nickname from setSelfInfo replace the feed entry's user data.
			holder.ivUserAvatar.setTag(position);
			ImageLoader.getInstance().displayImage(avatarUrl, holder.ivUserAvatar, ImageOptions.defaultItemOptions());
			holder.tvUserName.setText(nickName);
		} else {
			holder.ivUserAvatar.setTag(position);
			ImageLoader.getInstance().displayImage(item.getUser().getAvatarUrl(), holder.ivUserAvatar, ImageOptions.defaultItemOptions());
			holder.tvUserName.setText(item.getUser().getNickName());
		}
		// The creation time is turned into a relative day string by CommonUtils.formatRelativeDay.
		holder.tvDateTime.setText(CommonUtils.formatRelativeDay(item.getCreateTime()));
		if (!CommonUtils.isNullOrEmpty(item.getUser().getCompany())) {
			holder.tvUserCompany.setVisibility(View.VISIBLE);
			holder.tvUserCompany.setText(item.getUser().getCompany());
		} else {
			holder.tvUserCompany.setVisibility(View.GONE);
		}
		if (!CommonUtils.isNullOrEmpty(item.getUser().getPostion())) {
			holder.tvUserPosition.setVisibility(View.VISIBLE);
			holder.tvUserPosition.setText(item.getUser().getPostion());
		} else {
			holder.tvUserPosition.setVisibility(View.GONE);
		}
		// The divider shows when at least one of company and position is non-empty, and is hidden
		// only when both are empty.
		if (CommonUtils.isNullOrEmpty(item.getUser().getCompany()) && CommonUtils.isNullOrEmpty(item.getUser().getPostion())) {
			holder.tvVerticalLine.setVisibility(View.GONE);
		} else {
			holder.tvVerticalLine.setVisibility(View.VISIBLE);
		}
		// Question-type posts get a marker icon; every other type hides it, which also clears it
		// on a recycled row.
		if (item.getResType() == ResType.QUESTION) {
			holder.ivIconAskTip.setVisibility(View.VISIBLE);
		} else {
			holder.ivIconAskTip.setVisibility(View.GONE);
		}
		// The label field is parsed as a JSON array of strings. Five or more entries show only the
		// first five, joined by single spaces, so ["a","b","c","d","e","f"] gives "a b c d e". One
		// to four entries each get a trailing space, so ["a","b"] gives "a b ". An empty array
		// hides the label with GONE, and a parse error is only printed.
		if (!CommonUtils.isNullOrEmpty(item.getUser().getUserLabel())) {
			holder.tvLabel.setVisibility(View.VISIBLE);
			try {
				JSONArray array = new JSONArray(item.getUser().getUserLabel());
				if (array.length() >= 5) {
					StringBuilder sb = new StringBuilder();
					sb.append(array.getString(0));
					sb.append(" ");
					sb.append(array.getString(1));
					sb.append(" ");
					sb.append(array.getString(2));
					sb.append(" ");
					sb.append(array.getString(3));
					sb.append(" ");
					sb.append(array.getString(4));
					holder.tvLabel.setText(sb.toString());
				} else if (array.length() > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < array.length(); i++) {
						sb.append(array.getString(i)).append(" ");
					}
					holder.tvLabel.setText(sb.toString());
				} else {
					holder.tvLabel.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// INVISIBLE keeps the label's space in the layout when the user has no labels at all,
			// unlike the GONE used above for an empty array.
			holder.tvLabel.setVisibility(View.INVISIBLE);
		}
		// 原创资源
		if (item.isOriginal()) {
			// The text view starts hidden and is shown only when there is content, so an
			// image-only post shows no empty text block.
			holder.layoutSelfRes.setVisibility(View.VISIBLE);
			holder.tvSelfContent.setVisibility(View.GONE);
			if (!CommonUtils.isNullOrEmpty(item.getContent())) {
				holder.tvSelfContent.setVisibility(View.VISIBLE);
				holder.tvSelfContent.setText(item.getContent());
				// "Look all" appears for text longer than 50 characters or for long-text posts,
				// even when the text is short.
				if (item.getContent().length() > 50 || item.getResType() == ResType.LONG_TEXT) {
					holder.tvLookAll.setVisibility(View.VISIBLE);
				}
			}
			if (!CommonUtils.isArrayEmpty(item.getImages())) {
				// A lone image uses the medium URL and the full-width size. Its tag is the plain
				// position, so a click opens all of the entry's images starting at index 0.
				if (item.getImages().length == 1) {
					holder.ivSingleImg.setVisibility(View.VISIBLE);
					holder.ivSingleImg.setTag(position);
					holder.layoutMoreImg.setVisibility(View.GONE);
					holder.ivSingleImg.setLayoutParams(singleImageParams);
					String url = item.getImages()[0].getMidUrl();
					ImageLoader.getInstance().displayImage(url, holder.ivSingleImg, ImageOptions.defaultItemOptions());
				} else {
					holder.ivSingleImg.setVisibility(View.GONE);
					holder.layoutMoreImg.setVisibility(View.VISIBLE);
					// Counts above nine are capped so only the first nine images are drawn, but a
					// click still passes the entry's full image array to the viewer. A count of
					// one was handled above, so this switch sees two to nine.
					int imageCount = item.getImages().length > 9 ? 9 : item.getImages().length;
					switch (imageCount) {
					case 2:
						holder.iv1.setVisibility(View.VISIBLE);
						holder.iv1.setLayoutParams(gridImageParams);
						holder.iv2.setVisibility(View.VISIBLE);
						holder.iv2.setLayoutParams(gridImageParams);
						holder.iv3.setVisibility(View.GONE);
						holder.iv4.setVisibility(View.GONE);
						holder.iv5.setVisibility(View.GONE);
						holder.iv6.setVisibility(View.GONE);
						holder.iv7.setVisibility(View.GONE);
						holder.iv8.setVisibility(View.GONE);
						holder.iv9.setVisibility(View.GONE);
						// The tag "position-k" stores the row and the image index k, which onClick
						// splits on the dash to open the viewer at image k.
						holder.iv1.setTag(position+"-0");
						holder.iv2.setTag(position+"-1");
						ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), holder.iv1, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[1].getSmallUrl(), holder.iv2, ImageOptions.defaultItemOptions());
						break;
					case 3:
						holder.iv1.setVisibility(View.VISIBLE);
						holder.iv1.setLayoutParams(gridImageParams);
						holder.iv2.setVisibility(View.VISIBLE);
						holder.iv2.setLayoutParams(gridImageParams);
						holder.iv3.setVisibility(View.VISIBLE);
						holder.iv3.setLayoutParams(gridImageParams);
						holder.iv4.setVisibility(View.GONE);
						holder.iv5.setVisibility(View.GONE);
						holder.iv6.setVisibility(View.GONE);
						holder.iv7.setVisibility(View.GONE);
						holder.iv8.setVisibility(View.GONE);
						holder.iv9.setVisibility(View.GONE);
						holder.iv1.setTag(position+"-0");
						holder.iv2.setTag(position+"-1");
						holder.iv3.setTag(position+"-2");
						ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), holder.iv1, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[1].getSmallUrl(), holder.iv2, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[2].getSmallUrl(), holder.iv3, ImageOptions.defaultItemOptions());
						break;
					// Four images leave iv3 hidden and fill iv1, iv2, iv4 and iv5.
					case 4:
						holder.iv1.setVisibility(View.VISIBLE);
						holder.iv1.setLayoutParams(gridImageParams);
						holder.iv2.setVisibility(View.VISIBLE);
						holder.iv2.setLayoutParams(gridImageParams);
						holder.iv3.setVisibility(View.GONE);
						holder.iv4.setVisibility(View.VISIBLE);
						holder.iv4.setLayoutParams(gridImageParams);
						holder.iv5.setVisibility(View.VISIBLE);
						holder.iv5.setLayoutParams(gridImageParams);
						holder.iv6.setVisibility(View.GONE);
						holder.iv7.setVisibility(View.GONE);
						holder.iv8.setVisibility(View.GONE);
						holder.iv9.setVisibility(View.GONE);
						holder.iv1.setTag(position+"-0");
						holder.iv2.setTag(position+"-1");
						// Tags hold the image index, not the cell number, so iv4 carries index 2
						// here and a click on it opens the third image.
						holder.iv4.setTag(position+"-2");
						holder.iv5.setTag(position+"-3");
						ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), holder.iv1, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[1].getSmallUrl(), holder.iv2, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[2].getSmallUrl(), holder.iv4, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[3].getSmallUrl(), holder.iv5, ImageOptions.defaultItemOptions());
						break;
					case 5:
						holder.iv1.setVisibility(View.VISIBLE);
						holder.iv1.setLayoutParams(gridImageParams);
						holder.iv2.setVisibility(View.VISIBLE);
						holder.iv2.setLayoutParams(gridImageParams);
						holder.iv3.setVisibility(View.VISIBLE);
						holder.iv3.setLayoutParams(gridImageParams);
						holder.iv4.setVisibility(View.VISIBLE);
						holder.iv4.setLayoutParams(gridImageParams);
						holder.iv5.setVisibility(View.VISIBLE);
						holder.iv5.setLayoutParams(gridImageParams);
						holder.iv6.setVisibility(View.GONE);
						holder.iv7.setVisibility(View.GONE);
						holder.iv8.setVisibility(View.GONE);
						holder.iv9.setVisibility(View.GONE);
						holder.iv1.setTag(position+"-0");
						holder.iv2.setTag(position+"-1");
						holder.iv3.setTag(position+"-2");
						holder.iv4.setTag(position+"-3");
						holder.iv5.setTag(position+"-4");
						ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), holder.iv1, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[1].getSmallUrl(), holder.iv2, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[2].getSmallUrl(), holder.iv3, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[3].getSmallUrl(), holder.iv4, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[4].getSmallUrl(), holder.iv5, ImageOptions.defaultItemOptions());
						break;
					case 6:
						holder.iv1.setVisibility(View.VISIBLE);
						holder.iv1.setLayoutParams(gridImageParams);
						holder.iv2.setVisibility(View.VISIBLE);
						holder.iv2.setLayoutParams(gridImageParams);
						holder.iv3.setVisibility(View.VISIBLE);
						holder.iv3.setLayoutParams(gridImageParams);
						holder.iv4.setVisibility(View.VISIBLE);
						holder.iv4.setLayoutParams(gridImageParams);
						holder.iv5.setVisibility(View.VISIBLE);
						holder.iv5.setLayoutParams(gridImageParams);
						holder.iv6.setVisibility(View.VISIBLE);
						holder.iv6.setLayoutParams(gridImageParams);
						holder.iv7.setVisibility(View.GONE);
						holder.iv8.setVisibility(View.GONE);
						holder.iv9.setVisibility(View.GONE);
						holder.iv1.setTag(position+"-0");
						holder.iv2.setTag(position+"-1");
						holder.iv3.setTag(position+"-2");
						holder.iv4.setTag(position+"-3");
						holder.iv5.setTag(position+"-4");
						holder.iv6.setTag(position+"-5");
						ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), holder.iv1, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[1].getSmallUrl(), holder.iv2, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[2].getSmallUrl(), holder.iv3, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[3].getSmallUrl(), holder.iv4, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[4].getSmallUrl(), holder.iv5, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[5].getSmallUrl(), holder.iv6, ImageOptions.defaultItemOptions());
						break;
					case 7:
						holder.iv1.setVisibility(View.VISIBLE);
						holder.iv1.setLayoutParams(gridImageParams);
						holder.iv2.setVisibility(View.VISIBLE);
						holder.iv2.setLayoutParams(gridImageParams);
						holder.iv3.setVisibility(View.VISIBLE);
						holder.iv3.setLayoutParams(gridImageParams);
						holder.iv4.setVisibility(View.VISIBLE);
						holder.iv4.setLayoutParams(gridImageParams);
						holder.iv5.setVisibility(View.VISIBLE);
						holder.iv5.setLayoutParams(gridImageParams);
						holder.iv6.setVisibility(View.VISIBLE);
						holder.iv6.setLayoutParams(gridImageParams);
						holder.iv7.setVisibility(View.VISIBLE);
						holder.iv7.setLayoutParams(gridImageParams);
						holder.iv8.setVisibility(View.GONE);
						holder.iv9.setVisibility(View.GONE);
						holder.iv1.setTag(position+"-0");
						holder.iv2.setTag(position+"-1");
						holder.iv3.setTag(position+"-2");
						holder.iv4.setTag(position+"-3");
						holder.iv5.setTag(position+"-4");
						holder.iv6.setTag(position+"-5");
						holder.iv7.setTag(position+"-6");
						ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), holder.iv1, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[1].getSmallUrl(), holder.iv2, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[2].getSmallUrl(), holder.iv3, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[3].getSmallUrl(), holder.iv4, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[4].getSmallUrl(), holder.iv5, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[5].getSmallUrl(), holder.iv6, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[6].getSmallUrl(), holder.iv7, ImageOptions.defaultItemOptions());
						
						break;
					case 8:
						holder.iv1.setVisibility(View.VISIBLE);
						holder.iv1.setLayoutParams(gridImageParams);
						holder.iv2.setVisibility(View.VISIBLE);
						holder.iv2.setLayoutParams(gridImageParams);
						holder.iv3.setVisibility(View.VISIBLE);
						holder.iv3.setLayoutParams(gridImageParams);
						holder.iv4.setVisibility(View.VISIBLE);
						holder.iv4.setLayoutParams(gridImageParams);
						holder.iv5.setVisibility(View.VISIBLE);
						holder.iv5.setLayoutParams(gridImageParams);
						holder.iv6.setVisibility(View.VISIBLE);
						holder.iv6.setLayoutParams(gridImageParams);
						holder.iv7.setVisibility(View.VISIBLE);
						holder.iv7.setLayoutParams(gridImageParams);
						holder.iv8.setVisibility(View.VISIBLE);
						holder.iv8.setLayoutParams(gridImageParams);
						holder.iv9.setVisibility(View.GONE);
						holder.iv1.setTag(position+"-0");
						holder.iv2.setTag(position+"-1");
						holder.iv3.setTag(position+"-2");
						holder.iv4.setTag(position+"-3");
						holder.iv5.setTag(position+"-4");
						holder.iv6.setTag(position+"-5");
						holder.iv7.setTag(position+"-6");
						holder.iv8.setTag(position+"-7");
						ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), holder.iv1, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[1].getSmallUrl(), holder.iv2, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[2].getSmallUrl(), holder.iv3, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[3].getSmallUrl(), holder.iv4, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[4].getSmallUrl(), holder.iv5, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[5].getSmallUrl(), holder.iv6, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[6].getSmallUrl(), holder.iv7, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[7].getSmallUrl(), holder.iv8, ImageOptions.defaultItemOptions());
						break;
					case 9:
						holder.iv1.setVisibility(View.VISIBLE);
						holder.iv1.setLayoutParams(gridImageParams);
						holder.iv2.setVisibility(View.VISIBLE);
						holder.iv2.setLayoutParams(gridImageParams);
						holder.iv3.setVisibility(View.VISIBLE);
						holder.iv3.setLayoutParams(gridImageParams);
						holder.iv4.setVisibility(View.VISIBLE);
						holder.iv4.setLayoutParams(gridImageParams);
						holder.iv5.setVisibility(View.VISIBLE);
						holder.iv5.setLayoutParams(gridImageParams);
						holder.iv6.setVisibility(View.VISIBLE);
						holder.iv6.setLayoutParams(gridImageParams);
						holder.iv7.setVisibility(View.VISIBLE);
						holder.iv7.setLayoutParams(gridImageParams);
						holder.iv8.setVisibility(View.VISIBLE);
						holder.iv8.setLayoutParams(gridImageParams);
						holder.iv9.setVisibility(View.VISIBLE);
						holder.iv9.setLayoutParams(gridImageParams);
						holder.iv1.setTag(position+"-0");
						holder.iv2.setTag(position+"-1");
						holder.iv3.setTag(position+"-2");
						holder.iv4.setTag(position+"-3");
						holder.iv5.setTag(position+"-4");
						holder.iv6.setTag(position+"-5");
						holder.iv7.setTag(position+"-6");
						holder.iv8.setTag(position+"-7");
						holder.iv9.setTag(position+"-8");
						ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), holder.iv1, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[1].getSmallUrl(), holder.iv2, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[2].getSmallUrl(), holder.iv3, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[3].getSmallUrl(), holder.iv4, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[4].getSmallUrl(), holder.iv5, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[5].getSmallUrl(), holder.iv6, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[6].getSmallUrl(), holder.iv7, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[7].getSmallUrl(), holder.iv8, ImageOptions.defaultItemOptions());
						ImageLoader.getInstance().displayImage(item.getImages()[8].getSmallUrl(), holder.iv9, ImageOptions.defaultItemOptions());
						break;

					default:
						break;
					}
				}
			} else {
				// With no images, both the single image and the grid are hidden so a recycled row
				// shows none of its old pictures.
				holder.ivSingleImg.setVisibility(View.GONE);
				holder.layoutMoreImg.setVisibility(View.GONE);
			}
		} else {
			// 转发资源
			holder.layoutZhuanfaRes.setVisibility(View.VISIBLE);
			// The caption is built as an HTML string: unless isSelf is set, a forward label and
			// the forwarder's name wrapped in a colored font tag, then the forward content. If
			// both parts are empty, the caption is an empty string.
			holder.tvComment.setVisibility(View.VISIBLE);
			String forwardUserTip = "";
			if (!isSelf) {
				if (!CommonUtils.isNullOrEmpty(item.getForwardUserName())) {
					forwardUserTip += "转发了 <font color=#507daf>" + item.getForwardUserName() + "</font> ";
				}
			}
			if (!CommonUtils.isNullOrEmpty(item.getForwardContent())) {
				forwardUserTip += item.getForwardContent();
			}
			// Html.fromHtml turns the font tag into a colored span; the forwarder's name and
			// content are parsed as HTML along with it.
			holder.tvComment.setText(Html.fromHtml(forwardUserTip));
			// 原创资源被删除了
			if (item.isDeleted()) {
				// When the forwarded original is flagged deleted, a fixed string resource replaces
				// its text and no image is shown.
				holder.tvRootContent.setText(R.string.resource_delete_tip);
				holder.ivRootImg.setVisibility(View.GONE);
			} else {
				// News posts show the parsed news content; other types parse their content as
				// HTML, unlike the original-post branch, which sets the content as plain text.
				// Empty content yields an empty string so a recycled row's old text is cleared.
				if (item.getResType() == ResType.NEWS) {
					CharSequence content = CommonUtils.isNullOrEmpty(item.getNewsContent()) ? "" : Html.fromHtml(item.getNewsContent());
					holder.tvRootContent.setText(content);
				} else {
					if (!CommonUtils.isNullOrEmpty(item.getContent())) {
						holder.tvRootContent.setText(Html.fromHtml(item.getContent()));
					} else {
						holder.tvRootContent.setText("");
					}
				}
				// The preview image is the news image for news posts, otherwise the small URL of
				// the first image. The listener and the plain-position tag are set on every bind,
				// so a click opens the news image alone or all of the entry's images from index 0.
				if (item.getResType() == ResType.NEWS) {
					holder.ivRootImg.setVisibility(View.VISIBLE);
					holder.ivRootImg.setOnClickListener(this);
					holder.ivRootImg.setTag(position);
					ImageLoader.getInstance().displayImage(item.getNewsImage(), holder.ivRootImg, ImageOptions.defaultItemOptions());
				} else if (!CommonUtils.isArrayEmpty(item.getImages())) {
					holder.ivRootImg.setVisibility(View.VISIBLE);
					holder.ivRootImg.setOnClickListener(this);
					holder.ivRootImg.setTag(position);
					ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), holder.ivRootImg, ImageOptions.defaultItemOptions());
				} else {
					holder.ivRootImg.setVisibility(View.GONE);
				}
			}
		}
		// 显示点赞和评论数量
		holder.layoutClickZan.setVisibility(View.VISIBLE);
		holder.layoutClickComment.setVisibility(View.VISIBLE);
		// A zero count shows the bare label; otherwise the count is appended in parentheses, so 3
		// likes gives "赞(3)".
		if (item.getZanCount() == 0) {
			holder.tvClickZan.setText("赞");
		} else {
			holder.tvClickZan.setText("赞(" + item.getZanCount() + ")");
		}
		if (item.getCommentCount() == 0) {
			holder.tvClickComment.setText("评论");
		} else {
			holder.tvClickComment.setText("评论(" + item.getCommentCount() + ")");
		}
		// New listeners are created on every bind. Each one reads the Integer tag set earlier in
		// this call, which is why the tags must be set before the row can be clicked.
		holder.layoutClickZan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onZanClick((Integer) v.getTag());
				}
			}
		});
		holder.layoutClickComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onCommentClick((Integer) v.getTag());
				}
			}
		});
		// The comment hint routes to the same callback as the comment button; its visibility is
		// left to the layout.
		holder.tvCommentTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onCommentClick((Integer) v.getTag());
				}
			}
		});
		holder.ivUserAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onAvatarClick((Integer) v.getTag());
				}
			}
		});
		holder.tvLookAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onLookAllClick((Integer) v.getTag());
				}
			}
		});
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Tags are read back as strings. A dashed tag such as "3-2" means row 3 and image index 2;
		// a plain tag such as "3" means row 3 with index 0.
		String pos = String.valueOf(v.getTag());
		ImageUrlVO[] urlVOs;
		int index=0;
		if(pos.indexOf("-")!=-1){
			String[] split = pos.split("-");
			// The row index comes from the tag written when the row was bound, so it indexes the
			// current items list.
			FeedVO feedVO = items.get(Integer.parseInt(split[0]));
			urlVOs = feedVO.getImages();
			index = Integer.parseInt(split[1]);
		}else{
			FeedVO feedVO = items.get(Integer.parseInt(pos));
			// For news posts a single entry is built whose three URLs are all the news image, so
			// the viewer gets one image whichever size it picks.
			if(feedVO.getResType()==ResType.NEWS){
				urlVOs = new ImageUrlVO[1];
				ImageUrlVO target = new ImageUrlVO(feedVO.getNewsImage(),feedVO.getNewsImage(),feedVO.getNewsImage());
				urlVOs[0] = target;
			}else{
				urlVOs = feedVO.getImages();
			}
		}
		ArrayList<ImageZoomModel> bigImageUrls = new ArrayList<ImageZoomModel>();
		// With no images nothing opens. Otherwise each image is turned into a zoom model in array
		// order, so currentIndex refers to the same positions as the tag's index.
		if (!CommonUtils.isArrayEmpty(urlVOs)) {
			// On Wi-Fi the big URL is used; otherwise the medium URL, falling back to the big one
			// when the medium URL is empty.
			if (CommonUtils.isWifiConnected(context)) {
				for (ImageUrlVO urlVO : urlVOs) {
					ImageZoomModel zoomModel = new ImageZoomModel();
					zoomModel.imgUrl = urlVO.getBigUrl();
					bigImageUrls.add(zoomModel);
				}
			} else {
				for (ImageUrlVO urlVO : urlVOs) {
					ImageZoomModel zoomModel = new ImageZoomModel();
					zoomModel.imgUrl = CommonUtils.isNullOrEmpty(urlVO.getMidUrl()) ? urlVO.getBigUrl() : urlVO.getMidUrl();
					bigImageUrls.add(zoomModel);
				}
			}
			// The viewer receives the URL list under "images" and the starting image under
			// "currentIndex", which is 0 unless a grid cell was clicked.
			Intent intent = new Intent(context, ImageActivity.class);
			intent.putExtra("images", bigImageUrls);
			intent.putExtra("currentIndex", index);
			context.startActivity(intent);
		}
	}

}
