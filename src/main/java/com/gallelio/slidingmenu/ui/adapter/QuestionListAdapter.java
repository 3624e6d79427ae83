/*
 * Renders question entries as list rows: an icon and name before the question text, a category, up
 * to nine thumbnails, an answer count and an optional latest answer. setQuestions copies the list
 * that getCount, getView and onClick all index by position. getView tags each clickable image with
 * its row position: a plain Integer for the single image and a "row-index" string for grid images.
 * onClick parses that tag to find the entry's images and opens ImageActivity at the tapped one.
 * Image sizes and both time patterns are computed once in the constructor and shared by every row.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.config.ImageSizeConfig;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.activity.ImageActivity;
import com.gallelio.slidingmenu.ui.component.EmojiTextView;
import com.gallelio.slidingmenu.ui.component.OffsetImageSpan;
import com.gallelio.slidingmenu.ui.vo.ConfigEntryVO;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.gallelio.slidingmenu.ui.vo.ImageUrlVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 问答列表 adapter
 */
public class QuestionListAdapter extends ContextBaseAdapter implements View.OnClickListener {
	/**
	 * Copy of the entries taken in setQuestions; it is null until then, and getItem, getView and
	 * onClick index it directly.
	 */
	private List<ConfigEntryVO> questions;
	/**
	 * Matches two digits, a dash, two digits, a space and a two-digit time, such as "03-15 14:30";
	 * it is tried before timePattern.
	 */
	private Pattern dateTimePattern;
	private Pattern timePattern;
	/**
	 * Square size shared by every grid thumbnail, set once in the constructor.
	 */
	private android.widget.LinearLayout.LayoutParams imageLayoutParams;// 图片参数
	/**
	 * Bounds for the single-image view: a third of the screen wide and 1.5 times that high.
	 */
	private int imageMaxWidth;
	private int imageMaxHeight;

	public QuestionListAdapter(Context context) {
		super(context);
		// Three thumbnails fit across the width left after 95dp. On a 1080px screen where 95dp is
		// 285px, each is (1080 - 285) / 3 = 265px square.
		int imageWidth = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 95.0F)) / 3;
		imageLayoutParams = new android.widget.LinearLayout.LayoutParams(imageWidth, imageWidth);
		imageLayoutParams.rightMargin = CommonUtils.dpToPx(context, 2);

		imageMaxWidth = CommonUtils.getScreenWidth(context) / 3;
		// On a 1080px screen this gives a max width of 360px and a max height of 540px; the cast
		// drops any fraction.
		imageMaxHeight = (int) (imageMaxWidth * 1.5);

		dateTimePattern = Pattern.compile("[0-9][0-9]-[0-9][0-9] [0-9][0-9]:[0-9][0-9]");
		// Matches any two digits, a colon and two digits; it is only used when no full date-time
		// is found.
		timePattern = Pattern.compile("[0-9][0-9]:[0-9][0-9]");
	}

	public void setQuestions(List<ConfigEntryVO> questions) {
		// The list is copied, so later changes to the caller's list are not seen until
		// setQuestions runs again; a null argument makes the ArrayList constructor throw.
		this.questions = new ArrayList<ConfigEntryVO>(questions);
	}

	@Override
	public int getCount() {
		if (!CommonUtils.isListEmpty(questions)) {
			return questions.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as id, so ids do not stay with an entry across setQuestions calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionHolder holder;
		// The entry is read before any view work, so position must be below getCount.
		ConfigEntryVO question = questions.get(position);

		// Views are looked up and click listeners attached only when a row is first inflated; a
		// recycled row gets its holder back from the view's tag.
		if (convertView == null) {
			holder = new QuestionHolder();

			convertView = inflater.inflate(R.layout.layout_question_item, null);

			holder.content = (EmojiTextView) convertView.findViewById(R.id.tv_question_content);
			holder.category = (TextView) convertView.findViewById(R.id.tv_question_category);
			holder.latestAnswer = (EmojiTextView) convertView.findViewById(R.id.tv_latest_answer);
			holder.answerCount = (TextView) convertView.findViewById(R.id.tv_question_num);

			holder.singleImage = (ImageView) convertView.findViewById(R.id.iv_single_img);
			holder.singleImage.setMaxWidth(imageMaxWidth);
			holder.singleImage.setMaxHeight(imageMaxHeight);
			// Clicks go to this adapter's onClick. The single image is tagged below with the row
			// position as an Integer, which onClick tells apart from grid tags because it has no
			// "-".
			holder.singleImage.setOnClickListener(this);

			holder.moreImagesLayout = convertView.findViewById(R.id.layout_more_img);

			holder.image1 = (ImageView) convertView.findViewById(R.id.iv1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.iv2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.iv3);
			holder.image4 = (ImageView) convertView.findViewById(R.id.iv4);
			holder.image5 = (ImageView) convertView.findViewById(R.id.iv5);
			holder.image6 = (ImageView) convertView.findViewById(R.id.iv6);
			holder.image7 = (ImageView) convertView.findViewById(R.id.iv7);
			holder.image8 = (ImageView) convertView.findViewById(R.id.iv8);
			holder.image9 = (ImageView) convertView.findViewById(R.id.iv9);
			holder.image1.setOnClickListener(this);
			holder.image2.setOnClickListener(this);
			holder.image3.setOnClickListener(this);
			holder.image4.setOnClickListener(this);
			holder.image5.setOnClickListener(this);
			holder.image6.setOnClickListener(this);
			holder.image7.setOnClickListener(this);
			holder.image8.setOnClickListener(this);
			holder.image9.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (QuestionHolder) convertView.getTag();
		}

		holder.content.setVisibility(View.GONE);
		holder.content.setVisibility(View.VISIBLE);
		// Names over 80 characters are cut to their first 75 plus "...", so a 100-character name
		// shows as "@ ", 75 characters and "..."; names of 76 to 80 characters stay whole. An
		// empty name leaves just "@ ".
		String name = "";
		if (!CommonUtils.isNullOrEmpty(question.getUserName())) {
			if (question.getUserName().length() > 80) {
				name = "@ " + question.getUserName().substring(0, 75) + "...";
			} else {
				name = "@ " + question.getUserName();
			}
		} else {
			name = "@ ";
		}
		// The text always begins with "@", which the image span below covers.
		String content = name + " " + (CommonUtils.isNullOrEmpty(question.getContent()) ? "" : question.getContent());

		// The icon is decoded and scaled once, then kept in the application under the key "@" so
		// later rows reuse it.
		Bitmap iconBitmap = GallelioApplication.getInstance().getBitmap("@");
		if (iconBitmap == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ask_tip);
			iconBitmap = Bitmap.createScaledBitmap(bitmap, ImageSizeConfig.width, ImageSizeConfig.height, true);
			GallelioApplication.getInstance().putBitmap("@", iconBitmap);
		}

		OffsetImageSpan span = new OffsetImageSpan(context, iconBitmap);
		SpannableString ss = new SpannableString(content);
		// Spans only the first character, the "@", so the icon is drawn in its place.
		ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// Both patterns scan the whole text, user name included, and only the first match of one
		// of them is styled.
		Matcher dateTime = dateTimePattern.matcher(content);
		Matcher time = timePattern.matcher(content);
		if (dateTime.find()) {
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), dateTime.start(), dateTime.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(13, true), dateTime.start(), dateTime.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (time.find()) {
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), time.start() - 2, time.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(13, true), time.start() - 2, time.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		holder.content.setText(ss);

		// The category label comes from the entry's key.
		holder.category.setText(question.getKey());

		// One image uses the single view with its mid-size URL; two or more use the grid with
		// small URLs.
		if (!CommonUtils.isArrayEmpty(question.getImages())) {
			if (question.getImages().length == 1) {
				holder.singleImage.setVisibility(View.VISIBLE);
				holder.singleImage.setTag(position);
				holder.moreImagesLayout.setVisibility(View.GONE);
				String url = question.getImages()[0].getMidUrl();
				// The mid-size URL is loaded into the single view with the shared default item
				// options.
				ImageLoader.getInstance().displayImage(url, holder.singleImage, ImageOptions.defaultItemOptions());

			} else {
				holder.singleImage.setVisibility(View.GONE);
				holder.moreImagesLayout.setVisibility(View.VISIBLE);
				// 依显示的图片个数，显示不同形状
				int showNum = question.getImages().length > 9 ? 9 : question.getImages().length;
				// Each case sets the visibility of all nine slots, because a recycled row may
				// still show images from an earlier entry. Tags read "position-index", e.g. "4-2"
				// for the third image of row 4, and the index always matches the image array
				// index.
				switch (showNum) {
				case 2:
					holder.image1.setVisibility(View.VISIBLE);
					holder.image1.setLayoutParams(imageLayoutParams);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image2.setLayoutParams(imageLayoutParams);
					holder.image3.setVisibility(View.GONE);
					holder.image4.setVisibility(View.GONE);
					holder.image5.setVisibility(View.GONE);
					holder.image6.setVisibility(View.GONE);
					holder.image7.setVisibility(View.GONE);
					holder.image8.setVisibility(View.GONE);
					holder.image9.setVisibility(View.GONE);

					holder.image1.setTag(position + "-0");
					holder.image2.setTag(position + "-1");

					ImageLoader.getInstance().displayImage(question.getImages()[0].getSmallUrl(), holder.image1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[1].getSmallUrl(), holder.image2, ImageOptions.defaultItemOptions());
					break;
				case 3:
					holder.image1.setVisibility(View.VISIBLE);
					holder.image1.setLayoutParams(imageLayoutParams);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image2.setLayoutParams(imageLayoutParams);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image3.setLayoutParams(imageLayoutParams);
					holder.image4.setVisibility(View.GONE);
					holder.image5.setVisibility(View.GONE);
					holder.image6.setVisibility(View.GONE);
					holder.image7.setVisibility(View.GONE);
					holder.image8.setVisibility(View.GONE);
					holder.image9.setVisibility(View.GONE);

					holder.image1.setTag(position + "-0");
					holder.image2.setTag(position + "-1");
					holder.image3.setTag(position + "-2");

					ImageLoader.getInstance().displayImage(question.getImages()[0].getSmallUrl(), holder.image1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[1].getSmallUrl(), holder.image2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[2].getSmallUrl(), holder.image3, ImageOptions.defaultItemOptions());
					break;
				// Four images skip image3 and use slots 1, 2, 4 and 5, while their tags still run
				// 0 to 3, so a tap on image4 opens array index 2.
				case 4:
					holder.image1.setVisibility(View.VISIBLE);
					holder.image1.setLayoutParams(imageLayoutParams);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image2.setLayoutParams(imageLayoutParams);
					holder.image3.setVisibility(View.GONE);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image4.setLayoutParams(imageLayoutParams);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image5.setLayoutParams(imageLayoutParams);
					holder.image6.setVisibility(View.GONE);
					holder.image7.setVisibility(View.GONE);
					holder.image8.setVisibility(View.GONE);
					holder.image9.setVisibility(View.GONE);

					holder.image1.setTag(position + "-0");
					holder.image2.setTag(position + "-1");
					holder.image4.setTag(position + "-2");
					holder.image5.setTag(position + "-3");

					ImageLoader.getInstance().displayImage(question.getImages()[0].getSmallUrl(), holder.image1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[1].getSmallUrl(), holder.image2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[2].getSmallUrl(), holder.image4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[3].getSmallUrl(), holder.image5, ImageOptions.defaultItemOptions());
					break;
				// From five images on, the slots fill in order from image1.
				case 5:
					holder.image1.setVisibility(View.VISIBLE);
					holder.image1.setLayoutParams(imageLayoutParams);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image2.setLayoutParams(imageLayoutParams);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image3.setLayoutParams(imageLayoutParams);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image4.setLayoutParams(imageLayoutParams);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image5.setLayoutParams(imageLayoutParams);
					holder.image6.setVisibility(View.GONE);
					holder.image7.setVisibility(View.GONE);
					holder.image8.setVisibility(View.GONE);
					holder.image9.setVisibility(View.GONE);

					holder.image1.setTag(position + "-0");
					holder.image2.setTag(position + "-1");
					holder.image3.setTag(position + "-2");
					holder.image4.setTag(position + "-3");
					holder.image5.setTag(position + "-4");

					ImageLoader.getInstance().displayImage(question.getImages()[0].getSmallUrl(), holder.image1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[1].getSmallUrl(), holder.image2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[2].getSmallUrl(), holder.image3, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[3].getSmallUrl(), holder.image4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[4].getSmallUrl(), holder.image5, ImageOptions.defaultItemOptions());
					break;
				case 6:
					holder.image1.setVisibility(View.VISIBLE);
					holder.image1.setLayoutParams(imageLayoutParams);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image2.setLayoutParams(imageLayoutParams);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image3.setLayoutParams(imageLayoutParams);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image4.setLayoutParams(imageLayoutParams);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image5.setLayoutParams(imageLayoutParams);
					holder.image6.setVisibility(View.VISIBLE);
					holder.image6.setLayoutParams(imageLayoutParams);
					holder.image7.setVisibility(View.GONE);
					holder.image8.setVisibility(View.GONE);
					holder.image9.setVisibility(View.GONE);

					holder.image1.setTag(position + "-0");
					holder.image2.setTag(position + "-1");
					holder.image3.setTag(position + "-2");
					holder.image4.setTag(position + "-3");
					holder.image5.setTag(position + "-4");
					holder.image6.setTag(position + "-5");

					ImageLoader.getInstance().displayImage(question.getImages()[0].getSmallUrl(), holder.image1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[1].getSmallUrl(), holder.image2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[2].getSmallUrl(), holder.image3, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[3].getSmallUrl(), holder.image4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[4].getSmallUrl(), holder.image5, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[5].getSmallUrl(), holder.image6, ImageOptions.defaultItemOptions());
					break;
				case 7:
					holder.image1.setVisibility(View.VISIBLE);
					holder.image1.setLayoutParams(imageLayoutParams);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image2.setLayoutParams(imageLayoutParams);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image3.setLayoutParams(imageLayoutParams);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image4.setLayoutParams(imageLayoutParams);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image5.setLayoutParams(imageLayoutParams);
					holder.image6.setVisibility(View.VISIBLE);
					holder.image6.setLayoutParams(imageLayoutParams);
					holder.image7.setVisibility(View.VISIBLE);
					holder.image7.setLayoutParams(imageLayoutParams);
					holder.image8.setVisibility(View.GONE);
					holder.image9.setVisibility(View.GONE);
					
					holder.image1.setTag(position + "-0");
					holder.image2.setTag(position + "-1");
					holder.image3.setTag(position + "-2");
					holder.image4.setTag(position + "-3");
					holder.image5.setTag(position + "-4");
					holder.image6.setTag(position + "-5");
					holder.image7.setTag(position + "-6");

					ImageLoader.getInstance().displayImage(question.getImages()[0].getSmallUrl(), holder.image1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[1].getSmallUrl(), holder.image2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[2].getSmallUrl(), holder.image3, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[3].getSmallUrl(), holder.image4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[4].getSmallUrl(), holder.image5, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[5].getSmallUrl(), holder.image6, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[6].getSmallUrl(), holder.image7, ImageOptions.defaultItemOptions());
					break;
				case 8:
					holder.image1.setVisibility(View.VISIBLE);
					holder.image1.setLayoutParams(imageLayoutParams);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image2.setLayoutParams(imageLayoutParams);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image3.setLayoutParams(imageLayoutParams);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image4.setLayoutParams(imageLayoutParams);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image5.setLayoutParams(imageLayoutParams);
					holder.image6.setVisibility(View.VISIBLE);
					holder.image6.setLayoutParams(imageLayoutParams);
					holder.image7.setVisibility(View.VISIBLE);
					holder.image7.setLayoutParams(imageLayoutParams);
					holder.image8.setVisibility(View.VISIBLE);
					holder.image8.setLayoutParams(imageLayoutParams);
					holder.image9.setVisibility(View.GONE);

					holder.image1.setTag(position + "-0");
					holder.image2.setTag(position + "-1");
					holder.image3.setTag(position + "-2");
					holder.image4.setTag(position + "-3");
					holder.image5.setTag(position + "-4");
					holder.image6.setTag(position + "-5");
					holder.image7.setTag(position + "-6");
					holder.image8.setTag(position + "-7");

					ImageLoader.getInstance().displayImage(question.getImages()[0].getSmallUrl(), holder.image1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[1].getSmallUrl(), holder.image2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[2].getSmallUrl(), holder.image3, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[3].getSmallUrl(), holder.image4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[4].getSmallUrl(), holder.image5, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[5].getSmallUrl(), holder.image6, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[6].getSmallUrl(), holder.image7, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[7].getSmallUrl(), holder.image8, ImageOptions.defaultItemOptions());
					break;
				case 9:
					holder.image1.setVisibility(View.VISIBLE);
					holder.image1.setLayoutParams(imageLayoutParams);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image2.setLayoutParams(imageLayoutParams);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image3.setLayoutParams(imageLayoutParams);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image4.setLayoutParams(imageLayoutParams);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image5.setLayoutParams(imageLayoutParams);
					holder.image6.setVisibility(View.VISIBLE);
					holder.image6.setLayoutParams(imageLayoutParams);
					holder.image7.setVisibility(View.VISIBLE);
					holder.image7.setLayoutParams(imageLayoutParams);
					holder.image8.setVisibility(View.VISIBLE);
					holder.image8.setLayoutParams(imageLayoutParams);
					holder.image9.setVisibility(View.VISIBLE);
					holder.image9.setLayoutParams(imageLayoutParams);

					holder.image1.setTag(position + "-0");
					holder.image2.setTag(position + "-1");
					holder.image3.setTag(position + "-2");
					holder.image4.setTag(position + "-3");
					holder.image5.setTag(position + "-4");
					holder.image6.setTag(position + "-5");
					holder.image7.setTag(position + "-6");
					holder.image8.setTag(position + "-7");
					holder.image9.setTag(position + "-8");

					ImageLoader.getInstance().displayImage(question.getImages()[0].getSmallUrl(), holder.image1, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[1].getSmallUrl(), holder.image2, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[2].getSmallUrl(), holder.image3, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[3].getSmallUrl(), holder.image4, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[4].getSmallUrl(), holder.image5, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[5].getSmallUrl(), holder.image6, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[6].getSmallUrl(), holder.image7, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[7].getSmallUrl(), holder.image8, ImageOptions.defaultItemOptions());
					ImageLoader.getInstance().displayImage(question.getImages()[8].getSmallUrl(), holder.image9, ImageOptions.defaultItemOptions());
					break;
				}
			}
		} else {// 图片集合不显示
			// With no images both image areas are hidden, so a recycled row does not keep old
			// pictures.
			holder.singleImage.setVisibility(View.GONE);
			holder.moreImagesLayout.setVisibility(View.GONE);
		}

		// Zero answers shows the label alone; otherwise the count follows in parentheses, e.g.
		// "已有回答(3)".
		if (question.getAnswerCount() == 0) {
			holder.answerCount.setText("已有回答");
		} else {
			holder.answerCount.setText("已有回答(" + question.getAnswerCount() + ")");
		}

		// The latest-answer line appears only when the entry has a note. The value is prefixed in
		// color #507daf with a colon, and both go through Html.fromHtml, so markup inside them is
		// interpreted.
		if (!CommonUtils.isNullOrEmpty(question.getNote())) {
			holder.latestAnswer.setVisibility(View.VISIBLE);
			holder.latestAnswer.setText(Html.fromHtml("<font color=#507daf>" + question.getValue() + ":</font> " + question.getNote()));
		} else {
			holder.latestAnswer.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		// A tag is either a "row-index" string from a grid image or an Integer row from the single
		// image; String.valueOf turns both into text.
		String _tag = String.valueOf(view.getTag());

		ArrayList<ImageZoomModel> images = new ArrayList<ImageZoomModel>();
		ImageUrlVO[] imageVos = null;
		int currentIndex = 0;

		// For a grid tap, "4-2" selects row 4's images and a start index of 2.
		if (_tag.indexOf("-") != -1) {
			String[] strs = _tag.split("-");
			imageVos = questions.get(Integer.parseInt(strs[0])).getImages();
			// The parsed index points into the image array built below, so ImageActivity opens on
			// the tapped picture.
			currentIndex = Integer.parseInt(strs[1]);
		} else {
			// For the single image, currentIndex stays 0. A NEWS entry builds one ImageUrlVO whose
			// three sizes all use its image URL; other entries use their own image array.
			FeedVO feedDO = questions.get(Integer.parseInt(_tag));
			if (feedDO.getResType() == BonConstants.ResType.NEWS) {
				imageVos = new ImageUrlVO[] { new ImageUrlVO(feedDO.getImageUrl(), feedDO.getImageUrl(), feedDO.getImageUrl()) };
			} else {
				imageVos = feedDO.getImages();
			}
		}

		// With no images the tap does nothing and no activity starts.
		if (!CommonUtils.isArrayEmpty(imageVos)) {
			// On Wi-Fi each image uses its big URL; otherwise it uses the mid URL, falling back to
			// the big URL when mid is empty.
			if (CommonUtils.isWifiConnected(context)) {
				for (ImageUrlVO vo : imageVos) {
					ImageZoomModel imgModel = new ImageZoomModel();
					imgModel.imgUrl = vo.getBigUrl();
					images.add(imgModel);
				}
			} else {
				for (ImageUrlVO vo : imageVos) {
					ImageZoomModel imgModel = new ImageZoomModel();
					imgModel.imgUrl = CommonUtils.isNullOrEmpty(vo.getMidUrl()) ? vo.getBigUrl() : vo.getMidUrl();
					images.add(imgModel);
				}
			}
		} else {
			return;
		}

		// ImageActivity receives the URL list under "images" and the starting position under
		// "currentIndex".
		Intent toOCDIntent = new Intent(context, ImageActivity.class);
		toOCDIntent.putExtra("images", images);
		toOCDIntent.putExtra("currentIndex", currentIndex);
		context.startActivity(toOCDIntent);
	}

	/**
	 * Holds a row's views so getView looks them up once per inflated row; image1 to image9 are the
	 * grid slots, filled as the switch in getView decides.
	 */
	class QuestionHolder {
		public EmojiTextView content;
		public TextView category;
		public EmojiTextView latestAnswer;
		public TextView answerCount;
		public ImageView singleImage;
		public View moreImagesLayout;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public ImageView image4;
		public ImageView image5;
		public ImageView image6;
		public ImageView image7;
		public ImageView image8;
		public ImageView image9;
	}

}
