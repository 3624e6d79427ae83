/*
 * Renders a feed stream as list rows grouped by creation day. A day and month header appears only
 * on the first row of each day. Each row shows one of three bodies: an original text post, a tip
 * row, or a forwarded resource. getView recycles row views through a ViewHolder, so every call
 * first resets visibility, tags and click listeners before choosing which body to show. Text and
 * row clicks reach an OnStreamItemListener as the row position read from the view's tag, while
 * image clicks are handled by the adapter itself, which collects the row's image URLs and opens
 * ImageActivity.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.ui.activity.ImageActivity;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.component.EmojiTextView;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.gallelio.slidingmenu.ui.vo.ImageUrlVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener only for the image views; the other clickable parts use per-bind
 * anonymous listeners that forward to the listener field.
 */
public class FriendStreamAdapter extends ContextBaseAdapter implements OnClickListener {
	/**
	 * Private copy made by setItems; click handlers use view tags as indexes into this list, so it
	 * must match what the list view shows.
	 */
	private List<FeedVO> items;
	/**
	 * May be null; every click handler checks it, and text and tip clicks are then ignored.
	 */
	private OnStreamItemListener listener;

	/**
	 * Computed once in the constructor from the screen width; every row is given these same
	 * objects.
	 */
	private LayoutParams avatarParams;
	private LayoutParams thumbParams;
	private LayoutParams contentParams;

	public FriendStreamAdapter(Context context, DragListView listView) {
		super(context);
		// Sizes come from integer math. On a 1080-pixel-wide screen l is 1080 / 4.5 = 240 and s is
		// 240 / 5 * 3 = 144, so the own image is 240 square, the forward thumbnail 144 square and
		// the forward content box 154 high. The division by 5 truncates before the multiply, so l
		// = 242 still gives s = 144.
		int l = (int) (CommonUtils.getScreenWidth(context) / 4.5);
		int s = l / 5 * 3;
		avatarParams = new LayoutParams(l, l);
		thumbParams = new LayoutParams(s, s);
		contentParams = new LayoutParams(LayoutParams.FILL_PARENT, s + 10);
	}

	public interface OnStreamItemListener {
		void onItemClick(int position);
	}

	/**
	 * Handlers read this field at click time, not at bind time, so it can be set or replaced after
	 * rows are drawn.
	 */
	public void setListener(OnStreamItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies the list so later changes to the caller's list don't reach the adapter; a null
	 * argument throws from the ArrayList constructor.
	 */
	public void setItems(List<FeedVO> li) {
		items = new ArrayList<FeedVO>(li);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return !CommonUtils.isListEmpty(items) ? items.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only for a freshly inflated row; a recycled convertView
		// already carries its ViewHolder in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.friend_stream, null);
			viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layout_content);
			viewHolder.dayText = (TextView) convertView.findViewById(R.id.tv_date_day);
			viewHolder.monthText = (TextView) convertView.findViewById(R.id.tv_date_month);

			viewHolder.forwardResourceLayout = (LinearLayout) convertView.findViewById(R.id.layout_forward_resource);
			viewHolder.forwardContent = (EmojiTextView) convertView.findViewById(R.id.tv_forward_content);
			viewHolder.forwardChildLayout = (LinearLayout) convertView.findViewById(R.id.layout_forward_child_content);
			viewHolder.forwardImage = (ImageView) convertView.findViewById(R.id.iv_forward_image);
			viewHolder.forwardComment = (EmojiTextView) convertView.findViewById(R.id.tv_forward_comment);

			viewHolder.myResourceLayout = (LinearLayout) convertView.findViewById(R.id.layout_my_resource);
			viewHolder.myContent = (EmojiTextView) convertView.findViewById(R.id.tv_my_content);
			viewHolder.myImage = (ImageView) convertView.findViewById(R.id.iv_my_img);
			viewHolder.myNoImgContent = (EmojiTextView) convertView.findViewById(R.id.tv_my_res_no_img_content);

			viewHolder.tipText = (TextView) convertView.findViewById(R.id.tv_tip);

			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		// Layout params are reapplied on every bind, not only on inflate.
		viewHolder.myImage.setLayoutParams(avatarParams);
		viewHolder.forwardImage.setLayoutParams(thumbParams);
		viewHolder.forwardChildLayout.setLayoutParams(contentParams);

		final FeedVO item = items.get(position);

		// Each body starts hidden and is shown again only by the branch below that matches the
		// item, so a recycled row never keeps a body from the item it showed before.
		viewHolder.tipText.setVisibility(View.GONE);
		// Storing the position in the tag lets the click handler report the row this view
		// currently shows.
		viewHolder.tipText.setTag(position);
		viewHolder.tipText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					int viewTag = (Integer) v.getTag();
					listener.onItemClick(viewTag);
				}
			}
		});
		viewHolder.tipText.setBackgroundResource(R.drawable.comment_reply_item_bg);

		viewHolder.forwardResourceLayout.setVisibility(View.GONE);
		viewHolder.forwardResourceLayout.setBackgroundResource(R.drawable.comment_reply_item_bg);
		viewHolder.forwardResourceLayout.setTag(position);
		viewHolder.forwardResourceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					int viewTag = (Integer) v.getTag();
					listener.onItemClick(viewTag);
				}
			}
		});

		viewHolder.myResourceLayout.setVisibility(View.GONE);
		viewHolder.myResourceLayout.setTag(position);
		viewHolder.myResourceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					int viewTag = (Integer) v.getTag();
					listener.onItemClick(viewTag);
				}
			}
		});
		viewHolder.myResourceLayout.setBackgroundResource(R.drawable.my_res_bg);

		viewHolder.myNoImgContent.setVisibility(View.GONE);
		viewHolder.myNoImgContent.setTag(position);
		viewHolder.myNoImgContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					int viewTag = (Integer) v.getTag();
					listener.onItemClick(viewTag);
				}
			}
		});
		viewHolder.myNoImgContent.setBackgroundResource(R.drawable.comment_reply_item_bg);

		viewHolder.dayText.setVisibility(View.VISIBLE);
		viewHolder.monthText.setVisibility(View.VISIBLE);

		// The day of month is zero-padded to two characters, so 7 becomes "07" while 12 stays
		// "12".
		int day = CommonUtils.getDayOfMonth(item.getCreateTime());
		if (day < 10) {
			viewHolder.dayText.setText("0" + day);
		} else {
			viewHolder.dayText.setText(day + "");
		}
		// The month number is not padded and is followed by a month suffix.
		viewHolder.monthText.setText(CommonUtils.getMonth(item.getCreateTime()) + "月");

		// The date header shows only on the first row of a day. Day of month and month are compared:
		// the header is hidden when the previous row has the same day and month as this one,
		// e.g. 12 after 12. Otherwise the row gets a 25dp top margin to separate the group.
		if (position > 0) {
			FeedVO feedVO = items.get(position - 1);
			int preDay = CommonUtils.getDayOfMonth(feedVO.getCreateTime());
			if (preDay == day && CommonUtils.getMonth(feedVO.getCreateTime()) == CommonUtils.getMonth(item.getCreateTime())) {
				// INVISIBLE rather than GONE keeps the header's space, so rows of the same day
				// stay aligned.
				viewHolder.monthText.setVisibility(View.INVISIBLE);
				viewHolder.dayText.setVisibility(View.INVISIBLE);
				// The params are changed in place, and every branch sets topMargin, because a
				// recycled row would otherwise keep the margin of its previous position.
				LayoutParams params = (LayoutParams) viewHolder.contentLayout.getLayoutParams();
				params.topMargin = 0;
			} else {
				LayoutParams params = (LayoutParams) viewHolder.contentLayout.getLayoutParams();
				params.topMargin = CommonUtils.dpToPx(context, 25);
			}
		} else {
			LayoutParams params = (LayoutParams) viewHolder.contentLayout.getLayoutParams();
			params.topMargin = CommonUtils.dpToPx(context, 25);
		}

		// Reset here because only the forward branches below make it visible again.
		viewHolder.forwardImage.setVisibility(View.GONE);

		// Original text posts use the own-resource body. With at least one image it shows the
		// first image's small URL plus optional HTML content; without images it shows the content
		// alone in the no-image text view.
		if (item.isOriginal() && item.getResType() == BonConstants.ResType.TEXT) {
			if (!CommonUtils.isArrayEmpty(item.getImages())) {
				viewHolder.myResourceLayout.setVisibility(View.VISIBLE);
				viewHolder.myImage.setTag(position);
				// The tag holds the position so the adapter's onClick can find this row's images.
				viewHolder.myImage.setOnClickListener(this);
				viewHolder.forwardResourceLayout.setBackgroundColor(Color.TRANSPARENT);
				viewHolder.myImage.setVisibility(View.VISIBLE);
				// Only the first image is shown in the row; onClick later passes all of the row's
				// images to the viewer.
				ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), viewHolder.myImage, ImageOptions.defaultItemOptions());
				if (CommonUtils.isNullOrEmpty(item.getContent())) {
					viewHolder.myContent.setVisibility(View.GONE);
				} else {
					viewHolder.myContent.setVisibility(View.VISIBLE);
					// The content is parsed as HTML, so markup is rendered rather than shown raw.
					viewHolder.myContent.setText(Html.fromHtml(item.getContent()));
				}
			} else {
				viewHolder.myNoImgContent.setVisibility(View.VISIBLE);
				viewHolder.myNoImgContent.setText(Html.fromHtml(item.getContent()));
			}
		} else {
			// Tip items show only the tip text; every other item, including originals that are not
			// text, uses the forward body.
			if (item.isTipItem()) {
				viewHolder.tipText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.forwardResourceLayout.setVisibility(View.VISIBLE);

				// The forward comment is set as plain text, unlike the content and news title,
				// which go through Html.fromHtml.
				if (!CommonUtils.isNullOrEmpty(item.getForwardComment())) {
					viewHolder.forwardComment.setVisibility(View.VISIBLE);
					viewHolder.forwardComment.setText(item.getForwardComment());
				} else {
					viewHolder.forwardComment.setVisibility(View.GONE);
				}

				// News items take their title and picture from the news fields; other types use
				// the content and first image, as the original branch does.
				if (item.getResType() == BonConstants.ResType.NEWS) {
					if (!CommonUtils.isNullOrEmpty(item.getNewsTitle())) {
						viewHolder.forwardContent.setVisibility(View.VISIBLE);
						viewHolder.forwardContent.setText(Html.fromHtml(item.getNewsTitle()));
					}else{
						viewHolder.forwardContent.setVisibility(View.GONE);
					}

					if (CommonUtils.isNullOrEmpty(item.getNewsImageUrl())) {
						viewHolder.forwardImage.setVisibility(View.GONE);
					} else {
						viewHolder.forwardImage.setVisibility(View.VISIBLE);
						viewHolder.forwardImage.setTag(position);
						// Thumbnail clicks reach the adapter's onClick with this position; for a
						// news item without images, that method falls back to the news image URL.
						viewHolder.forwardImage.setOnClickListener(this);
						ImageLoader.getInstance().displayImage(item.getNewsImageUrl(), viewHolder.forwardImage, ImageOptions.defaultItemOptions());
					}

				} else {
					if (!CommonUtils.isNullOrEmpty(item.getContent())) {
						viewHolder.forwardContent.setVisibility(View.VISIBLE);
						viewHolder.forwardContent.setText(Html.fromHtml(item.getContent()));
					}else{
						viewHolder.forwardContent.setVisibility(View.GONE);
					}

					if (!CommonUtils.isArrayEmpty(item.getImages())) {
						viewHolder.forwardImage.setVisibility(View.VISIBLE);
						viewHolder.forwardImage.setTag(position);
						viewHolder.forwardImage.setOnClickListener(this);
						ImageLoader.getInstance().displayImage(item.getImages()[0].getSmallUrl(), viewHolder.forwardImage, ImageOptions.defaultItemOptions());
					} else {
						viewHolder.forwardImage.setVisibility(View.GONE);
					}
				}

			}

		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		public LinearLayout contentLayout;
		public TextView dayText, monthText;

		public LinearLayout forwardResourceLayout;
		public LinearLayout forwardChildLayout;
		public ImageView forwardImage;
		EmojiTextView forwardContent;
		EmojiTextView forwardComment;

		public LinearLayout myResourceLayout;
		public ImageView myImage;
		EmojiTextView myContent;
		EmojiTextView myNoImgContent;
		public TextView tipText;
	}

	/**
	 * Opens the full-screen viewer for the row whose position is in the clicked view's tag. The
	 * local array shadows the items field, which is therefore read as this.items. If the row has
	 * no images, one ImageUrlVO is built with the news image URL used for all three sizes. With an
	 * empty item list nothing is launched.
	 */
	@Override
	public void onClick(View v) {
		ImageUrlVO[] items = null;
		if (!CommonUtils.isListEmpty(this.items)) {
			int tag = (Integer) v.getTag();
			FeedVO item = this.items.get(tag);
			items = item.getImages();
			if (CommonUtils.isArrayEmpty(items)) {
				items = new ImageUrlVO[1];
				items[0] = new ImageUrlVO(item.getNewsImageUrl(), item.getNewsImageUrl(), item.getNewsImageUrl());
			}
		}
		List<ImageZoomModel> li = new ArrayList<ImageZoomModel>();
		if (!CommonUtils.isArrayEmpty(items)) {

			// On Wi-Fi the big URL is used; otherwise the mid URL is used, falling back to the big
			// one when the mid URL is null or empty.
			if (CommonUtils.isWifiConnected(context)) {
				for (ImageUrlVO s : items) {
					ImageZoomModel image = new ImageZoomModel();
					image.imgUrl = s.getBigUrl();
					li.add(image);
				}
			} else {
				for (ImageUrlVO s : items) {
					ImageZoomModel image = new ImageZoomModel();
					image.imgUrl = CommonUtils.isNullOrEmpty(s.getMidUrl()) ? s.getBigUrl() : s.getMidUrl();
					li.add(image);
				}
			}

			Intent intent = new Intent(context, ImageActivity.class);
			// The ArrayList is passed as a Serializable extra; the viewer opens at index 0, the
			// first image, which is the one the row shows.
			intent.putExtra("images", (Serializable) li);
			intent.putExtra("currentIndex", 0);
			context.startActivity(intent);
		}

	}
}
