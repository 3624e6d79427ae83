/*
 * Supplies rows for an Android list from a copy of FeedVO entries handed to setData, together with
 * the id of the viewing user. getView inflates or reuses a stream_item row, keeps its child views
 * in a ViewHolder stored as the row's tag, hides the optional sections, and then fills them in
 * order: the author header, then either the own-resource body (plain text or question text, plus
 * one image or a grid of up to nine) or the forwarded-resource body, then the action labels, the
 * name lists and up to three comments. Each clickable view carries the row position as its tag, or
 * a "position-imageIndex" string for grid images, and its handler reads that tag back at click
 * time and looks the feed up in the current items list. Image taps are handled by the adapter's
 * own onClick, which opens ImageActivity with the feed's image URLs; the add-friend tap starts an
 * activity directly, and the other taps go to the OnItemActionListener set through setListener.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.slidingmenu.config.ImageSizeConfig;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants.FriendSourceType;
import com.gallelio.slidingmenu.common.BonConstants.ResType;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.activity.BaseActivity;
import com.gallelio.slidingmenu.ui.activity.ImageActivity;
import com.gallelio.slidingmenu.ui.activity.InputRequestContentActivity;
import com.gallelio.slidingmenu.ui.component.EmojiTextView;
import com.gallelio.slidingmenu.ui.component.LinkClickableSpan;
import com.gallelio.slidingmenu.ui.component.OffsetImageSpan;
import com.gallelio.slidingmenu.ui.vo.FeedVO;
import com.gallelio.slidingmenu.ui.vo.ImageUrlVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The adapter also implements View.OnClickListener, so this one instance is the click handler for
 * every image view in every row. onClick tells the views apart only by the tag that getView sets
 * on each bind.
 */
public class StreamAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Private copy made in setData. Click handlers index into it with positions read from view
     * tags, so it must still hold that row when the click arrives.
     */
    private List<FeedVO> items;
    private Context context;
    /**
     * One shared square size, applied to every visible grid cell. It is computed once in the
     * constructor and carries the right margin as well.
     */
    private LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Optional. Every callback path checks it for null, so taps that go through it are ignored
     * until setListener is called.
     */
    private OnItemActionListener listener;

    /**
     * Compiled once in the constructor and reused on every bind to find the timestamp inside
     * question text.
     */
    private Pattern timePattern, hourMinutePattern;
    /**
     * Upper bounds for the single-image view, derived in the constructor from the screen width.
     */
    private int maxImageWidth, maxImageHeight;
    /**
     * Id of the viewing user, compared with each feed author's id to decide whether the add-friend
     * and delete buttons appear. getView calls equals on it, so setData must have run before any
     * row is drawn.
     */
    private String currentUserId;

    /**
     * May be called at any time. The handlers read the field when the click happens, so a listener
     * set after rows are bound still receives their taps.
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public StreamAdapter(Context context) {
        super();
        this.context = context;
        // Three grid cells share the screen width minus a 95 dp allowance. For example, if
        // getScreenWidth returns 1080 and dpToPx(context,95) returns 285, each cell is (1080 -
        // 285) / 3 = 265 px square. Integer division drops any remainder.
        int gridImgWidth = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context,95)) / 3;
        imageLayoutParams = new LinearLayout.LayoutParams(gridImgWidth, gridImgWidth);
        // The margin lives in the shared params object, so every grid cell that receives these
        // params gets the same gap on its right side.
        imageLayoutParams.rightMargin = CommonUtils.dpToPx(context,2);
        // Single images are capped at a third of the screen width and at 1.5 times that in height.
        // With a 1080 px screen the cap is 360 by 540 px, and the int cast truncates any fraction.
        maxImageWidth = CommonUtils.getScreenWidth(context) / 3;
        maxImageHeight = (int)(maxImageWidth*1.5);

        // Matches two digits, dash, two digits, space, two digits, colon, two digits. This form is
        // tried first when styling the date of a question.
        timePattern = Pattern.compile("[0-9][0-9]-[0-9][0-9] [0-9][0-9]:[0-9][0-9]");
        // Fallback used when the longer form is absent: just two digits, colon, two digits.
        hourMinutePattern = Pattern.compile("[0-9][0-9]:[0-9][0-9]");

    }

    /**
     * Copies the incoming list, so later changes to the caller's list are not seen until setData
     * is called again. It does not call notifyDataSetChanged, so the caller must trigger the
     * redraw. The user id is stored for the ownership checks in getView.
     */
    public void setData(List<FeedVO> streamItems, String userId) {
        items = new ArrayList<FeedVO>(streamItems);
        currentUserId = userId;
    }

    @Override
    public int getCount() {
        // Reports zero whenever CommonUtils.isListEmpty flags the list, so the list asks for no
        // rows in that case.
        return CommonUtils.isListEmpty(items) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the FeedVO at that index. An index outside the list makes List.get throw.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list contents shift and do not stay
        // with a feed across setData calls.
        return position;
    }

    /**
     * Builds or recycles one row. On a fresh view it looks up every child once into a ViewHolder
     * and wires the image views to this adapter. On a recycled view it takes the holder back from
     * the tag. It then resets the optional sections with hideAllViews and fills each part from the
     * FeedVO at this position. It tags every clickable view again with the current position,
     * because a recycled view may have served another row before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the parent does not apply any layout params declared
            // on the root of stream_item at this point.
            convertView = LayoutInflater.from(context).inflate(R.layout.stream_item, null);
            holder.singleImg = (ImageView) convertView.findViewById(R.id.iv_single_img);
            // These caps come from the constructor and keep a single image within a third of the
            // screen width and 1.5 times that in height.
            holder.singleImg.setMaxWidth(maxImageWidth);
            holder.singleImg.setMaxHeight(maxImageHeight);
            
            holder.moreImgLayout = convertView.findViewById(R.id.layout_more_img);
            holder.gridImg1 = (ImageView) convertView.findViewById(R.id.iv1);
            holder.gridImg2 = (ImageView) convertView.findViewById(R.id.iv2);
            holder.gridImg3 = (ImageView) convertView.findViewById(R.id.iv3);
            holder.gridImg4 = (ImageView) convertView.findViewById(R.id.iv4);
            holder.gridImg5 = (ImageView) convertView.findViewById(R.id.iv5);
            holder.gridImg6 = (ImageView) convertView.findViewById(R.id.iv6);
            holder.gridImg7 = (ImageView) convertView.findViewById(R.id.iv7);
            holder.gridImg8 = (ImageView) convertView.findViewById(R.id.iv8);
            holder.gridImg9 = (ImageView) convertView.findViewById(R.id.iv9);
            // All ten image views share this adapter as their listener. Only their tags, which
            // getView sets on every bind, tell onClick which feed and which image was tapped.
            holder.singleImg.setOnClickListener(this);
            holder.gridImg1.setOnClickListener(this);
            holder.gridImg2.setOnClickListener(this);
            holder.gridImg3.setOnClickListener(this);
            holder.gridImg4.setOnClickListener(this);
            holder.gridImg5.setOnClickListener(this);
            holder.gridImg6.setOnClickListener(this);
            holder.gridImg7.setOnClickListener(this);
            holder.gridImg8.setOnClickListener(this);
            holder.gridImg9.setOnClickListener(this);

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.position = (TextView) convertView.findViewById(R.id.tv_position);
            holder.label = (TextView) convertView.findViewById(R.id.tv_label);
            holder.dateTime = (TextView) convertView.findViewById(R.id.tv_date_time);

            holder.selfResLayout = convertView.findViewById(R.id.layout_self_res);

            //forward resource ui
            holder.forwardLayout = convertView.findViewById(R.id.layout_forward_resource);
            holder.lookAll = (TextView) convertView.findViewById(R.id.tv_look_all);
            holder.forwardImg = (ImageView) convertView.findViewById(R.id.iv_forward_img);
            // The forwarded image also goes to onClick. Its tag is a plain position, so it takes
            // onClick's non-grid path.
            holder.forwardImg.setOnClickListener(this);
            holder.forwardContent = (EmojiTextView) convertView.findViewById(R.id.tv_forward_content);

            holder.selfContent = (EmojiTextView) convertView.findViewById(R.id.tv_self_content);

            holder.bottomLayout = convertView.findViewById(R.id.layout_bootom);
            holder.kuosanContent = (TextView) convertView.findViewById(R.id.tv_kuosan_content);
            holder.zanContent = (TextView) convertView.findViewById(R.id.tv_zan_content);

            holder.zanLayout = convertView.findViewById(R.id.layout_zan);
            holder.kuosanLayout = convertView.findViewById(R.id.layout_kuosan);

            holder.commentLayout = convertView.findViewById(R.id.layout_comment);
            holder.commentOne = (EmojiTextView) convertView.findViewById(R.id.tv_comment_one);
            holder.commentTwo = (EmojiTextView) convertView.findViewById(R.id.tv_comment_two);
            holder.commentThree = (EmojiTextView) convertView.findViewById(R.id.tv_comment_three);

            holder.zanText = (TextView) convertView.findViewById(R.id.tv_zan);
            holder.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.kuosanText = (TextView) convertView.findViewById(R.id.tv_kuosan);

            holder.questionCategory = (TextView) convertView.findViewById(R.id.tv_question_category);
            holder.latestAnswer = (TextView) convertView.findViewById(R.id.tv_latest_answer);
            holder.questionNum = (TextView) convertView.findViewById(R.id.tv_question_num);

            holder.textTipLayout = convertView.findViewById(R.id.layout_text_tip);
            holder.questionTipLayout = convertView.findViewById(R.id.layout_question_tip);

            // These three containers are the tappable areas around the action labels. Their
            // handlers are attached in the bind section further down.
            holder.zanNumLayout = (LinearLayout) convertView.findViewById(R.id.layout_zan_num);
            holder.kuosanNumLayout = (LinearLayout) convertView.findViewById(R.id.layout_kuosan_num);
            holder.commentNumLayout = (LinearLayout) convertView.findViewById(R.id.layout_comment_num);

            holder.addFriendButton = (TextView) convertView.findViewById(R.id.tv_add_friend);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.verticalLine = (TextView) convertView.findViewById(R.id.tv_vertical_line);
            holder.kuosanTipText = (TextView) convertView.findViewById(R.id.tv_kuosan_tip_text);

            // The holder is stored on the row view, so all the lookups above run only once per
            // inflated view.
            convertView.setTag(holder);

        } else {
            // A recycled row still shows the previous feed's content. Every part used below must
            // be set or reset here, or it keeps the old values.
            holder = (ViewHolder) convertView.getTag();
        }

        //hide all views firstly...
        hideAllViews(holder);

        // The feed's user is dereferenced without a check, so every FeedVO in the list must carry
        // a non-null user.
        final FeedVO feedVO = items.get(position);
        final UserVO user = feedVO.getUser();

        // Loads the avatar asynchronously into the view with the shared default item options.
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(), holder.avatar, ImageOptions.defaultItemOptions());
        holder.userName.setText(user.getNickName());
        AppUiHelper.setUserTypeDrawable(holder.userName,user.getUserType());

        // The divider between company and position is hidden only when both are null or empty. It
        // shows if either one has text.
        if (CommonUtils.isNullOrEmpty(user.getCompany()) && CommonUtils.isNullOrEmpty(user.getPostion())) {
            holder.verticalLine.setVisibility(View.GONE);
        } else {
            holder.verticalLine.setVisibility(View.VISIBLE);
        }

        // The position tag lets the company click handler find the feed later. The tag is set even
        // on rows where the handler is removed below.
        holder.company.setTag(position);
        // The color is reset on every bind, before the helpers below set the text.
        holder.company.setTextColor(Color.parseColor("#8797ab"));

        // A company id that is null, empty or the literal "0" counts as having no linked company.
        // Any other id makes the company name open the company detail.
        if (!CommonUtils.isNullOrEmpty(feedVO.getUser().getCompanyId()) && !"0".equals(feedVO.getUser().getCompanyId()) ) {
            AppUiHelper.setUserNames(holder.company,holder.position, user.getCompany(), user.getPostion(),
                        user.getUserType(),user.isCompanyVIP());
            // The handler reads the position from the tag and looks the feed up in items again at
            // click time, instead of using the feed captured during the bind.
            holder.company.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    FeedVO feedVO = items.get(index);
                    AppUiHelper.openFactoryDetail(context,feedVO.getUser().isCompanyVIP(),feedVO.getUser().getMallType(),feedVO.getUser().getCompanyId(),feedVO.getUser().getUserType());
                }
            });
        } else {
            // Without a company id the names are shown truncated. The click handler is cleared so
            // that a recycled view does not keep the handler from an earlier row.
            AppUiHelper.setTruncatedNames(holder.company,holder.position, user.getCompany(), user.getPostion());
            holder.company.setOnClickListener(null);
        }

        // The user label is a JSON array string. Five or more entries show only the first five,
        // joined by single spaces. One to four entries are each followed by a space, so ["a","b"]
        // shows "a b " with a trailing space. An empty array hides the view with GONE. A null or
        // empty label makes it INVISIBLE, so the view still keeps its space in the layout.
        if (!CommonUtils.isNullOrEmpty(user.getUserLabel())) {
            holder.label.setVisibility(View.VISIBLE);
            try {
                JSONArray labelArray = new JSONArray(user.getUserLabel());
                if (labelArray.length() >= 5) {
                    holder.label.setText(labelArray.getString(0) + " " + labelArray.getString(1) + " "
                            + labelArray.getString(2) + " " + labelArray.getString(3) + " " + labelArray.getString(4));
                } else {
                    if (labelArray.length() > 0) {
                        StringBuilder labelBuilder = new StringBuilder();
                        for (int i=0;i<labelArray.length();i++) {
                            labelBuilder.append(labelArray.getString(i)).append(" ");
                        }
                        holder.label.setText(labelBuilder.toString());
                    } else {
                        holder.label.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                // If the array fails to parse, the label is hidden and the stack trace printed.
                // The rest of the row still binds normally.
                holder.label.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            holder.label.setVisibility(View.INVISIBLE);
        }

        // Own resources show the self layout with body text and images. Every other feed falls to
        // the forwarded layout further down.
        if (feedVO.isSelfResource()) {
            holder.selfResLayout.setVisibility(View.VISIBLE);
            //show content...
            holder.selfContent.setVisibility(View.GONE);
            // selfContent is hidden here because hideAllViews does not touch it. Both the text and
            // the look-all link are turned back on below only when there is content to show.
            holder.lookAll.setVisibility(View.GONE);
            // Question rows get the question tip block and a styled text with an icon and a
            // colored date. Every other type gets the text tip block and the plain content.
            if (feedVO.getResType() == ResType.QUESTION) {
                holder.questionTipLayout.setVisibility(View.VISIBLE);

                // All of the question body is filled only when the content is non-empty, including
                // the category and the answer count.
                if (!CommonUtils.isNullOrEmpty(feedVO.getContent())) {
                    holder.selfContent.setVisibility(View.VISIBLE);
                    //set question timepattern color
                    String displayText = !CommonUtils.isNullOrEmpty(feedVO.getContent()) ? feedVO.getContent().length() > 80? "@ " + feedVO.getContent().substring(0, 75) + "..." : "@ " + feedVO.getContent() : "@ ";
                    // dayStart points one past the current end, which is where the date begins
                    // after the single space appended next. For the 80-character example it is 81,
                    // and for "@ abc" it is 6.
                    int dayStart = displayText.length() + 1;
                    // The relative date is appended after a space, so the matchers below can be
                    // limited to that tail.
                    displayText = displayText + " " + CommonUtils.formatRelativeDay(feedVO.getDateTime());
                    SpannableString spanString;
                    // The icon bitmap is requested from the application object under the key "@".
                    // If that returns null, it is decoded from the drawable, scaled to
                    // ImageSizeConfig.WIDTH by HEIGHT with filtering, and stored back under the
                    // same key, so later rows skip the decode.
                    Bitmap askTip = GallelioApplication.getInstance().getBitmap("@");
                    if ( askTip == null) {
                        askTip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ask_tip),
                                ImageSizeConfig.WIDTH, ImageSizeConfig.HEIGHT, true);
                        GallelioApplication.getInstance().putBitmap("@", askTip);
                    }
                    // The span covers index 0 only, the "@" placeholder, so the bitmap is drawn in
                    // that character's place.
                    OffsetImageSpan imageSpan = new OffsetImageSpan(context, askTip);
                    spanString = new SpannableString(displayText);
                    spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    // Both matchers search only from dayStart to the end, so digits inside the
                    // user's own content are never styled as a date.
                    Matcher timeMatch = timePattern.matcher(displayText).region(dayStart, displayText.length());
                    Matcher hourMinuteMatch = hourMinutePattern.matcher(displayText).region(dayStart, displayText.length());
                    // The longer dd-dd dd:dd form takes priority. Its exact range gets the
                    // grey-blue color and a size of 12, and the true argument of AbsoluteSizeSpan
                    // means the size is in dip.
                    if (timeMatch.find()) {
                        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c4d4")), timeMatch.start(), timeMatch.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(new AbsoluteSizeSpan(12, true), timeMatch.start(), timeMatch.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (hourMinuteMatch.find()){
                        // When only the dd:dd form is found, the span starts two characters before
                        // the match, so those two preceding characters get the same color and size
                        // as the time.
                        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c4d4")), hourMinuteMatch.start() - 2 , hourMinuteMatch.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(new AbsoluteSizeSpan(12, true), hourMinuteMatch.start() - 2, hourMinuteMatch.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    holder.selfContent.setText(spanString);
                    // The length test uses the spanned text, so it counts the "@ " prefix and the
                    // appended date as well as the content. Look-all therefore appears on shorter
                    // questions than on plain text.
                    if (spanString.length() > 50) {
                        holder.lookAll.setVisibility(View.VISIBLE);
                    }

                    holder.questionCategory.setText(feedVO.getCategory());
                    // With zero answers only the label text is shown. Otherwise the count follows
                    // in parentheses, so 3 answers give the label plus "(3)".
                    if (feedVO.getAnswerCount() == 0) {
                        holder.questionNum.setText("已有回答");
                    } else {
                        holder.questionNum.setText("已有回答(" + feedVO.getAnswerCount() + ")");
                    }
                }

            } else {
                // Non-question own resources show the text tip block and the content as it is.
                holder.textTipLayout.setVisibility(View.VISIBLE);
                if (!CommonUtils.isNullOrEmpty(feedVO.getContent())) {
                    holder.selfContent.setVisibility(View.VISIBLE);
                    holder.selfContent.setText(feedVO.getContent());
                    // The text is read back from the view after setText. Any URLSpan found below
                    // is therefore one present in what the view now holds, not in the raw string.
                    CharSequence text = holder.selfContent.getText();
                    SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(text);
                    // Each URLSpan is swapped for a LinkClickableSpan over the same start and end.
                    // That span receives the context and the URL, so link taps go through it.
                    URLSpan[] urls = ssb.getSpans(0,text.length(),URLSpan.class);
                    if (urls != null && urls.length > 0) {
                        for (URLSpan span : urls) {
                            int start = ssb.getSpanStart(span);
                            int end = ssb.getSpanEnd(span);
                            // The old span is removed before the new one is set, so only the
                            // replacement covers that range.
                            ssb.removeSpan(span);
                            ssb.setSpan(new LinkClickableSpan(context,span.getURL().toString()),start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.selfContent.setText(ssb);
                        // LinkMovementMethod is what lets the clickable spans receive touches. It
                        // is set only when at least one link was found.
                        holder.selfContent.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    // Here look-all appears for content longer than 50 characters, measured on the
                    // raw content string.
                    if (feedVO.getContent().length() > 50) {
                        holder.lookAll.setVisibility(View.VISIBLE);
                    }
                }
            }

            //show images...
            if (!CommonUtils.isArrayEmpty(feedVO.getImages())) {
                // A single image goes into the capped single view with its mid-size URL and hides
                // the grid. Two or more go into the grid with their small URLs and hide the single
                // view.
                if (feedVO.getImages().length == 1) {
                    holder.singleImg.setVisibility(View.VISIBLE);
                    // The integer tag sends a tap on this view down onClick's plain-position path,
                    // which opens the feed's images starting at index 0.
                    holder.singleImg.setTag(position);
                    holder.moreImgLayout.setVisibility(View.GONE);
                    String url = feedVO.getImages()[0].getMidUrl();
                    ImageLoader.getInstance().displayImage(url, holder.singleImg, ImageOptions.defaultItemOptions());
                } else {
                    holder.singleImg.setVisibility(View.GONE);
                    holder.moreImgLayout.setVisibility(View.VISIBLE);
                    // The grid shows at most nine. A feed with 12 images shows the first nine,
                    // while onClick still passes the whole array of 12 to the viewer.
                    int imageCount = feedVO.getImages().length > 9? 9 : feedVO.getImages().length;
                    // Each case shows exactly as many cells as there are images and gives them the
                    // shared square params. It hides the rest, tags each shown cell
                    // "position-imageIndex" and loads that image's small URL. onClick uses the
                    // index in the tag, not the cell number, to pick the starting image.
                    switch (imageCount) {
                        case 2 :
                            holder.gridImg1.setVisibility(View.VISIBLE);
                            holder.gridImg1.setLayoutParams(imageLayoutParams);
                            holder.gridImg2.setVisibility(View.VISIBLE);
                            holder.gridImg2.setLayoutParams(imageLayoutParams);

                            holder.gridImg3.setVisibility(View.GONE);
                            holder.gridImg4.setVisibility(View.GONE);
                            holder.gridImg5.setVisibility(View.GONE);
                            holder.gridImg6.setVisibility(View.GONE);
                            holder.gridImg7.setVisibility(View.GONE);
                            holder.gridImg8.setVisibility(View.GONE);
                            holder.gridImg9.setVisibility(View.GONE);

                            //set tag "position-imageIndex"
                            holder.gridImg1.setTag(position + "-0");
                            // For row 7 the two cells carry "7-0" and "7-1". onClick splits the
                            // tag on "-" to recover the row and the image index.
                            holder.gridImg2.setTag(position + "-1");

                            ImageLoader.getInstance().displayImage(feedVO.getImages()[0].getSmallUrl(), holder.gridImg1, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[1].getSmallUrl(), holder.gridImg2, ImageOptions.defaultItemOptions());
                            break;

                        case 3:
                            holder.gridImg1.setVisibility(View.VISIBLE);
                            holder.gridImg1.setLayoutParams(imageLayoutParams);
                            holder.gridImg2.setVisibility(View.VISIBLE);
                            holder.gridImg2.setLayoutParams(imageLayoutParams);
                            holder.gridImg3.setVisibility(View.VISIBLE);
                            holder.gridImg3.setLayoutParams(imageLayoutParams);

                            holder.gridImg4.setVisibility(View.GONE);
                            holder.gridImg5.setVisibility(View.GONE);
                            holder.gridImg6.setVisibility(View.GONE);
                            holder.gridImg7.setVisibility(View.GONE);
                            holder.gridImg8.setVisibility(View.GONE);
                            holder.gridImg9.setVisibility(View.GONE);

                            //set tag "position-imageIndex"
                            holder.gridImg1.setTag(position + "-0");
                            holder.gridImg2.setTag(position + "-1");
                            holder.gridImg3.setTag(position + "-2");

                            ImageLoader.getInstance().displayImage(feedVO.getImages()[0].getSmallUrl(), holder.gridImg1, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[1].getSmallUrl(), holder.gridImg2, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[2].getSmallUrl(), holder.gridImg3, ImageOptions.defaultItemOptions());
                            break;

                        // Four images use cells 1, 2, 4 and 5, with cell 3 hidden. Cells 4 and 5
                        // are tagged with image indexes 2 and 3, so tapping cell 4 on row 7 sends
                        // "7-2" and opens the viewer at the third image.
                        case 4:
                            holder.gridImg1.setVisibility(View.VISIBLE);
                            holder.gridImg1.setLayoutParams(imageLayoutParams);
                            holder.gridImg2.setVisibility(View.VISIBLE);
                            holder.gridImg2.setLayoutParams(imageLayoutParams);
                            holder.gridImg3.setVisibility(View.GONE);
                            holder.gridImg4.setVisibility(View.VISIBLE);
                            holder.gridImg4.setLayoutParams(imageLayoutParams);
                            holder.gridImg5.setVisibility(View.VISIBLE);
                            holder.gridImg5.setLayoutParams(imageLayoutParams);

                            holder.gridImg6.setVisibility(View.GONE);
                            holder.gridImg7.setVisibility(View.GONE);
                            holder.gridImg8.setVisibility(View.GONE);
                            holder.gridImg9.setVisibility(View.GONE);

                            //set tag "position-imageIndex"
                            holder.gridImg1.setTag(position + "-0");
                            holder.gridImg2.setTag(position + "-1");
                            holder.gridImg4.setTag(position + "-2");
                            holder.gridImg5.setTag(position + "-3");

                            ImageLoader.getInstance().displayImage(feedVO.getImages()[0].getSmallUrl(), holder.gridImg1, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[1].getSmallUrl(), holder.gridImg2, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[2].getSmallUrl(), holder.gridImg4, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[3].getSmallUrl(), holder.gridImg5, ImageOptions.defaultItemOptions());
                            break;

                        // From five images up, the cells fill in order from 1. Cell n shows image
                        // n-1 and carries that index in its tag.
                        case 5:
                            holder.gridImg1.setVisibility(View.VISIBLE);
                            holder.gridImg1.setLayoutParams(imageLayoutParams);
                            holder.gridImg2.setVisibility(View.VISIBLE);
                            holder.gridImg2.setLayoutParams(imageLayoutParams);
                            holder.gridImg3.setVisibility(View.VISIBLE);
                            holder.gridImg3.setLayoutParams(imageLayoutParams);
                            holder.gridImg4.setVisibility(View.VISIBLE);
                            holder.gridImg4.setLayoutParams(imageLayoutParams);
                            holder.gridImg5.setVisibility(View.VISIBLE);
                            holder.gridImg5.setLayoutParams(imageLayoutParams);

                            holder.gridImg6.setVisibility(View.GONE);
                            holder.gridImg7.setVisibility(View.GONE);
                            holder.gridImg8.setVisibility(View.GONE);
                            holder.gridImg9.setVisibility(View.GONE);

                            //set tag "position-imageIndex"
                            holder.gridImg1.setTag(position + "-0");
                            holder.gridImg2.setTag(position + "-1");
                            holder.gridImg3.setTag(position + "-2");
                            holder.gridImg4.setTag(position + "-3");
                            holder.gridImg5.setTag(position + "-4");

                            ImageLoader.getInstance().displayImage(feedVO.getImages()[0].getSmallUrl(), holder.gridImg1, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[1].getSmallUrl(), holder.gridImg2, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[2].getSmallUrl(), holder.gridImg3, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[3].getSmallUrl(), holder.gridImg4, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[4].getSmallUrl(), holder.gridImg5, ImageOptions.defaultItemOptions());
                            break;

                        case 6:
                            holder.gridImg1.setVisibility(View.VISIBLE);
                            holder.gridImg1.setLayoutParams(imageLayoutParams);
                            holder.gridImg2.setVisibility(View.VISIBLE);
                            holder.gridImg2.setLayoutParams(imageLayoutParams);
                            holder.gridImg3.setVisibility(View.VISIBLE);
                            holder.gridImg3.setLayoutParams(imageLayoutParams);
                            holder.gridImg4.setVisibility(View.VISIBLE);
                            holder.gridImg4.setLayoutParams(imageLayoutParams);
                            holder.gridImg5.setVisibility(View.VISIBLE);
                            holder.gridImg5.setLayoutParams(imageLayoutParams);
                            holder.gridImg6.setVisibility(View.VISIBLE);
                            holder.gridImg6.setLayoutParams(imageLayoutParams);

                            holder.gridImg7.setVisibility(View.GONE);
                            holder.gridImg8.setVisibility(View.GONE);
                            holder.gridImg9.setVisibility(View.GONE);
                            //set tag "position-imageIndex"
                            holder.gridImg1.setTag(position + "-0");
                            holder.gridImg2.setTag(position + "-1");
                            holder.gridImg3.setTag(position + "-2");
                            holder.gridImg4.setTag(position + "-3");
                            holder.gridImg5.setTag(position + "-4");
                            holder.gridImg6.setTag(position + "-5");

                            ImageLoader.getInstance().displayImage(feedVO.getImages()[0].getSmallUrl(), holder.gridImg1, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[1].getSmallUrl(), holder.gridImg2, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[2].getSmallUrl(), holder.gridImg3, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[3].getSmallUrl(), holder.gridImg4, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[4].getSmallUrl(), holder.gridImg5, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[5].getSmallUrl(), holder.gridImg6, ImageOptions.defaultItemOptions());
                            break;

                        case 7:
                            holder.gridImg1.setVisibility(View.VISIBLE);
                            holder.gridImg1.setLayoutParams(imageLayoutParams);
                            holder.gridImg2.setVisibility(View.VISIBLE);
                            holder.gridImg2.setLayoutParams(imageLayoutParams);
                            holder.gridImg3.setVisibility(View.VISIBLE);
                            holder.gridImg3.setLayoutParams(imageLayoutParams);
                            holder.gridImg4.setVisibility(View.VISIBLE);
                            holder.gridImg4.setLayoutParams(imageLayoutParams);
                            holder.gridImg5.setVisibility(View.VISIBLE);
                            holder.gridImg5.setLayoutParams(imageLayoutParams);
                            holder.gridImg6.setVisibility(View.VISIBLE);
                            holder.gridImg6.setLayoutParams(imageLayoutParams);
                            holder.gridImg7.setVisibility(View.VISIBLE);
                            holder.gridImg7.setLayoutParams(imageLayoutParams);

                            holder.gridImg8.setVisibility(View.GONE);
                            holder.gridImg9.setVisibility(View.GONE);
                            //set tag "position-imageIndex"
                            holder.gridImg1.setTag(position + "-0");
                            holder.gridImg2.setTag(position + "-1");
                            holder.gridImg3.setTag(position + "-2");
                            holder.gridImg4.setTag(position + "-3");
                            holder.gridImg5.setTag(position + "-4");
                            holder.gridImg6.setTag(position + "-5");
                            holder.gridImg7.setTag(position + "-6");

                            ImageLoader.getInstance().displayImage(feedVO.getImages()[0].getSmallUrl(), holder.gridImg1, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[1].getSmallUrl(), holder.gridImg2, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[2].getSmallUrl(), holder.gridImg3, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[3].getSmallUrl(), holder.gridImg4, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[4].getSmallUrl(), holder.gridImg5, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[5].getSmallUrl(), holder.gridImg6, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[6].getSmallUrl(), holder.gridImg7, ImageOptions.defaultItemOptions());
                            break;

                        case 8:
                            holder.gridImg1.setVisibility(View.VISIBLE);
                            holder.gridImg1.setLayoutParams(imageLayoutParams);
                            holder.gridImg2.setVisibility(View.VISIBLE);
                            holder.gridImg2.setLayoutParams(imageLayoutParams);
                            holder.gridImg3.setVisibility(View.VISIBLE);
                            holder.gridImg3.setLayoutParams(imageLayoutParams);
                            holder.gridImg4.setVisibility(View.VISIBLE);
                            holder.gridImg4.setLayoutParams(imageLayoutParams);
                            holder.gridImg5.setVisibility(View.VISIBLE);
                            holder.gridImg5.setLayoutParams(imageLayoutParams);
                            holder.gridImg6.setVisibility(View.VISIBLE);
                            holder.gridImg6.setLayoutParams(imageLayoutParams);
                            holder.gridImg7.setVisibility(View.VISIBLE);
                            holder.gridImg7.setLayoutParams(imageLayoutParams);
                            holder.gridImg8.setVisibility(View.VISIBLE);
                            holder.gridImg8.setLayoutParams(imageLayoutParams);

                            holder.gridImg9.setVisibility(View.GONE);

                            //set tag "position-imageIndex"
                            holder.gridImg1.setTag(position + "-0");
                            holder.gridImg2.setTag(position + "-1");
                            holder.gridImg3.setTag(position + "-2");
                            holder.gridImg4.setTag(position + "-3");
                            holder.gridImg5.setTag(position + "-4");
                            holder.gridImg6.setTag(position + "-5");
                            holder.gridImg7.setTag(position + "-6");
                            holder.gridImg8.setTag(position + "-7");

                            ImageLoader.getInstance().displayImage(feedVO.getImages()[0].getSmallUrl(), holder.gridImg1, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[1].getSmallUrl(), holder.gridImg2, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[2].getSmallUrl(), holder.gridImg3, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[3].getSmallUrl(), holder.gridImg4, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[4].getSmallUrl(), holder.gridImg5, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[5].getSmallUrl(), holder.gridImg6, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[6].getSmallUrl(), holder.gridImg7, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[7].getSmallUrl(), holder.gridImg8, ImageOptions.defaultItemOptions());
                            break;

                        // Nine is the cap, so every cell is used. The default branch below leaves
                        // the grid untouched.
                        case 9:
                            holder.gridImg1.setVisibility(View.VISIBLE);
                            holder.gridImg1.setLayoutParams(imageLayoutParams);
                            holder.gridImg2.setVisibility(View.VISIBLE);
                            holder.gridImg2.setLayoutParams(imageLayoutParams);
                            holder.gridImg3.setVisibility(View.VISIBLE);
                            holder.gridImg3.setLayoutParams(imageLayoutParams);
                            holder.gridImg4.setVisibility(View.VISIBLE);
                            holder.gridImg4.setLayoutParams(imageLayoutParams);
                            holder.gridImg5.setVisibility(View.VISIBLE);
                            holder.gridImg5.setLayoutParams(imageLayoutParams);
                            holder.gridImg6.setVisibility(View.VISIBLE);
                            holder.gridImg6.setLayoutParams(imageLayoutParams);
                            holder.gridImg7.setVisibility(View.VISIBLE);
                            holder.gridImg7.setLayoutParams(imageLayoutParams);
                            holder.gridImg8.setVisibility(View.VISIBLE);
                            holder.gridImg8.setLayoutParams(imageLayoutParams);
                            holder.gridImg9.setVisibility(View.VISIBLE);
                            holder.gridImg9.setLayoutParams(imageLayoutParams);

                            //set tag "position-imageIndex"
                            holder.gridImg1.setTag(position + "-0");
                            holder.gridImg2.setTag(position + "-1");
                            holder.gridImg3.setTag(position + "-2");
                            holder.gridImg4.setTag(position + "-3");
                            holder.gridImg5.setTag(position + "-4");
                            holder.gridImg6.setTag(position + "-5");
                            holder.gridImg7.setTag(position + "-6");
                            holder.gridImg8.setTag(position + "-7");
                            holder.gridImg9.setTag(position + "-8");

                            ImageLoader.getInstance().displayImage(feedVO.getImages()[0].getSmallUrl(), holder.gridImg1, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[1].getSmallUrl(), holder.gridImg2, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[2].getSmallUrl(), holder.gridImg3, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[3].getSmallUrl(), holder.gridImg4, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[4].getSmallUrl(), holder.gridImg5, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[5].getSmallUrl(), holder.gridImg6, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[6].getSmallUrl(), holder.gridImg7, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[7].getSmallUrl(), holder.gridImg8, ImageOptions.defaultItemOptions());
                            ImageLoader.getInstance().displayImage(feedVO.getImages()[8].getSmallUrl(), holder.gridImg9, ImageOptions.defaultItemOptions());
                            break;

                        default:
                            break;

                    }
                }
            } else {
                // With no images both image areas are hidden. hideAllViews already hid them, so
                // this repeats that reset.
                holder.singleImg.setVisibility(View.GONE);
                holder.moreImgLayout.setVisibility(View.GONE);
            }
        } else {
            // Forwarded items reuse the text tip block. The forward image starts hidden and the
            // tip text visible, and each is changed below only in the cases that need it.
            holder.forwardLayout.setVisibility(View.VISIBLE);
            holder.textTipLayout.setVisibility(View.VISIBLE);

            holder.forwardImg.setVisibility(View.GONE);
            holder.kuosanTipText.setVisibility(View.VISIBLE);
            // A deleted resource shows only the fixed notice string. The forward image stays
            // hidden in that case.
            if (feedVO.isResourceDeleted()) {
                holder.forwardContent.setText(R.string.resource_delete_tip);
            } else {
                // News items hide the tip text and show the news HTML, or an empty string when
                // there is none.
                if (feedVO.getResType() == ResType.NEWS) {
                    holder.kuosanTipText.setVisibility(View.GONE);
                    holder.forwardContent.setText(CommonUtils.isNullOrEmpty(feedVO.getNewsContent()) ? "" : Html.fromHtml(feedVO.getNewsContent()));
                } else {
                    // Other forwarded items show their content parsed as HTML. With no content
                    // they show the forwarder's name inside a colored font tag, followed by a
                    // bracketed label.
                    if (!CommonUtils.isNullOrEmpty(feedVO.getContent())) {
                        holder.forwardContent.setText(Html.fromHtml(feedVO.getContent()));
                    } else {
                        holder.forwardContent.setText(Html.fromHtml("<font color=#5d7eab>" + feedVO.getForwardUserName() + ":</font>[图片]"));
                    }
                }

                // Both branches show the forward image with a plain position tag. News uses the
                // news image URL and the rest use the forward image URL. A tap goes to onClick,
                // which builds a one-item list from the news image for news feeds and otherwise
                // uses the feed's images array.
                if (feedVO.getResType() == ResType.NEWS) {
                    holder.forwardImg.setVisibility(View.VISIBLE);
                    holder.forwardImg.setTag(position);
                    ImageLoader.getInstance().displayImage(feedVO.getNewsImage(), holder.forwardImg, ImageOptions.defaultItemOptions());
                } else {
                    holder.forwardImg.setVisibility(View.VISIBLE);
                    holder.forwardImg.setTag(position);
                    ImageLoader.getInstance().displayImage(feedVO.getForwardImage(), holder.forwardImg, ImageOptions.defaultItemOptions());
                }

            }

        }

        // Reset first because hideAllViews does not cover this button. It is shown only for
        // authors who are not yet friends and are not the viewing user.
        holder.addFriendButton.setVisibility(View.GONE);
        if (!feedVO.isFriend() && !currentUserId.equals(user.getUserId())) {
            holder.addFriendButton.setVisibility(View.VISIBLE);
        }

        // Only non-question rows fill the date line and the three action labels. Question rows
        // carry their date inside the body text instead.
        if(feedVO.getResType() != ResType.QUESTION) {
            holder.dateTime.setText(CommonUtils.formatRelativeDay(feedVO.getDateTime()));
            if (!CommonUtils.isListEmpty(feedVO.getLikeUsers())) {
                // The like label counts the like-user list. For example, three likers give the
                // label plus "(3)", and an empty list gives the bare label.
                holder.zanText.setText("赞" + "(" + feedVO.getLikeUsers().size() + ")");
            } else {
                holder.zanText.setText("赞");
            }
            if (feedVO.getAnswerCount() > 0) {
                // The comment label's count comes from getAnswerCount, the same field a question
                // row shows as its answer count.
                holder.commentText.setText("评论" + "(" + feedVO.getAnswerCount() + ")");
            } else {
                holder.commentText.setText("评论");
            }
            if (feedVO.getForwardCount() > 0) {
                // The forward count gets the same treatment, so five forwards give the label plus
                // "(5)".
                holder.kuosanText.setText("扩散" + "(" + feedVO.getForwardCount() + ")");
            } else {
                holder.kuosanText.setText("扩散");
            }
        }

        //show bottom layout
        if (!CommonUtils.isListEmpty(feedVO.getLikeUsers()) && feedVO.getResType() != ResType.QUESTION) {
            // Like names are shown only for non-question rows with at least one like. Showing them
            // also opens the bottom layout.
            holder.zanLayout.setVisibility(View.VISIBLE);
            holder.bottomLayout.setVisibility(View.VISIBLE);

            // Names are joined with commas and the trailing comma is cut off, so likers A, B and C
            // give "A,B,C". The list is non-empty on this path, so there is always a final comma
            // to drop.
            StringBuilder sb = new StringBuilder();
            for (int i=0;i<feedVO.getLikeUsers().size();i++) {
                sb.append(feedVO.getLikeUsers().get(i).getNickName()).append(",");
            }
            String zanContent = sb.substring(0,sb.toString().length()-1);
            // Past 15 characters, the string keeps its first 12 and gets a colored font-tag suffix
            // with the total like count. For example, "Alexander,Benjamin,Chris" (24 characters)
            // becomes "Alexander,Be" plus the suffix for 3.
            if (zanContent.length() > 15) {
                zanContent = zanContent.substring(0,12) + "<font color=#333333>等" + feedVO.getLikeUsers().size() + "人</font>";
            }
            // The result is parsed as HTML so that the suffix's font tag is rendered as color.
            holder.zanContent.setText(Html.fromHtml(zanContent));
        }

        if (!CommonUtils.isListEmpty(feedVO.getCommentUsers()) && feedVO.getResType() != ResType.QUESTION) {
            // Comment users fill the other name line the same way: comma-joined with the trailing
            // comma removed, but with no length cap and set as plain text.
            holder.kuosanLayout.setVisibility(View.VISIBLE);
            holder.bottomLayout.setVisibility(View.VISIBLE);

            StringBuilder sb = new StringBuilder();
            for (int i=0;i<feedVO.getCommentUsers().size();i++) {
                sb.append(feedVO.getCommentUsers().get(i).getNickName()).append(",");
            }
            String commentString = sb.substring(0,sb.toString().length()-1);
            holder.kuosanContent.setText(commentString);
        }

        // Comments appear for every type, including questions. The three comment views are hidden
        // first and then shown one by one for non-empty entries.
        if (!CommonUtils.isListEmpty(feedVO.getComments())) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.commentThree.setVisibility(View.GONE);
            holder.commentOne.setVisibility(View.GONE);
            holder.commentTwo.setVisibility(View.GONE);
            // Only indexes 0 to 2 are used, and later comments fall to the default case. Question
            // rows show only the first comment, because cases 1 and 2 also require a non-question
            // type.
            for(int i=0;i<feedVO.getComments().size();i++) {
                String comment = feedVO.getComments().get(i);
                switch (i) {
                    case 0 :
                        if (!CommonUtils.isNullOrEmpty(comment)) {
                            holder.commentOne.setVisibility(View.VISIBLE);
                            // Each comment is parsed as HTML before it is displayed.
                            holder.commentOne.setText(Html.fromHtml(comment));
                        }
                        break;
                    case 1:
                        if (!CommonUtils.isNullOrEmpty(comment) && feedVO.getResType() != ResType.QUESTION) {
                            holder.commentTwo.setVisibility(View.VISIBLE);
                            holder.commentTwo.setText(Html.fromHtml(comment));
                        }
                        break;

                    case 2:
                        if (!CommonUtils.isNullOrEmpty(comment) && feedVO.getResType() != ResType.QUESTION) {
                            holder.commentThree.setVisibility(View.VISIBLE);
                            holder.commentThree.setText(Html.fromHtml(comment));
                        }
                        break;

                    default :
                        break;
                }
            }
        }

        //set Click Listener
        holder.zanNumLayout.setTag(position);
        // A new listener is created on every bind. It reads the row position from the tag at click
        // time, so a recycled view always reports the row it was last bound to.
        holder.zanNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position  = (int)v.getTag();
                // The tap is ignored until a listener has been set.
                if (listener != null) {
                    listener.onZanClick(position);
                }
            }
        });

        // Same pattern for the comment area: the tag gives the row, and the listener gets
        // onCommentClick.
        holder.commentNumLayout.setTag(position);
        holder.commentNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                if (listener != null) {
                    listener.onCommentClick(position);
                }
            }
        });

        // A tap on the avatar reports onAvatarClick with the row read from the avatar's tag.
        holder.avatar.setTag(position);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                if (listener != null) {
                    listener.onAvatarClick(position);
                }
            }
        });

        // The look-all link and the body text further down both report onContentClick for their
        // row.
        holder.lookAll.setTag(position);
        holder.lookAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                if (listener != null) {
                    listener.onContentClick(position);
                }
            }
        });

        // The forward-count area reports onKuosanClick for its row.
        holder.kuosanNumLayout.setTag(position);
        holder.kuosanNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                if (listener != null) {
                    listener.onKuosanClick(position);
                }
            }
        });

        holder.addFriendButton.setTag(position);
        holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Add-friend does not use the listener. It starts InputRequestContentActivity with
                // the author's id and a fixed source type code, and does nothing when the id is
                // null or empty. The context is cast to BaseActivity, so this tap expects the
                // adapter to have been built with such an activity.
                int index = (int)v.getTag();
                FeedVO feed = items.get(index);
                String targetUid = feed.getUser().getUserId();
                if (!CommonUtils.isNullOrEmpty(targetUid)) {
                    Intent intent = new Intent(context, InputRequestContentActivity.class);
                    intent.putExtra("targetUid",targetUid);
                    intent.putExtra("sourceType", FriendSourceType.SYSTEM_HALL.getTypeCode());
                    ((BaseActivity)context).startActivity(intent);
                }
            }
        });

        // Delete shows only when the viewer wrote the feed and the feed has a delete id. On other
        // rows the button stays hidden by hideAllViews.
        if (currentUserId.equals(feedVO.getUser().getUserId()) && !CommonUtils.isNullOrEmpty(feedVO.getDeleteId())) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int)v.getTag();
                    if (listener != null) {
                        listener.onDeleteClick(position);
                    }
                }
            });
        }

        // A tap on the body text reports onContentClick with the row from its tag.
        holder.selfContent.setTag(position);
        holder.selfContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                if (listener != null) {
                    listener.onContentClick(position);
                }
            }
        });

        // The whole forwarded block reports onForwardClick. The forward image inside it has its
        // own listener, this adapter, which opens images instead.
        holder.forwardLayout.setTag(position);
        holder.forwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                if (listener != null) {
                    listener.onForwardClick(position);
                }
            }
        });

        // The filled row is returned, and the list may hand it back later as convertView for
        // another position.
        return convertView;
    }

    /**
     * Opens the image viewer for a tapped image. A tag containing "-" comes from a grid cell: for
     * "7-2" the images of row 7 are used and the viewer starts at index 2. Any other tag is a
     * plain row position from the single image or the forward image. Those start at index 0, and
     * news feeds get a one-item list built from the news image.
     */
    @Override
    public void onClick(View v) {
        ArrayList<ImageZoomModel> imageZooms = new ArrayList<ImageZoomModel>();
        int clickItemPosition = 0;
        // String.valueOf turns both the Integer tags and the String tags into text, so a single
        // parse path covers every tapped view.
        String tag = String.valueOf(v.getTag());
        ImageUrlVO[] imageUrlVOs = null;
        // Row positions are never negative, so a "-" can only be the separator of a grid tag.
        if (tag.indexOf("-") != -1) {
            String[] splits = tag.split("-");
            imageUrlVOs = items.get(Integer.parseInt(splits[0])).getImages();
            clickItemPosition = Integer.parseInt(splits[1]);
        } else {
            int position = Integer.parseInt(tag);
            FeedVO feedVO = items.get(position);
            if (feedVO.getResType() == ResType.NEWS) {
                ImageUrlVO newsUrlVO = new ImageUrlVO(feedVO.getNewsImage(),feedVO.getNewsImage(),feedVO.getNewsImage());
                imageUrlVOs = new ImageUrlVO[]{newsUrlVO};
            } else {
                imageUrlVOs = feedVO.getImages();
            }
        }
        // With no images nothing opens and the tap is dropped.
        if (!CommonUtils.isArrayEmpty(imageUrlVOs)) {
            // On Wi-Fi every image uses its big URL. Otherwise each uses its mid URL, falling back
            // to the big one when mid is null or empty.
            if (CommonUtils.isWifiConnected(context)) {
                for (ImageUrlVO images : imageUrlVOs) {
                    ImageZoomModel imageZoomModel = new ImageZoomModel();
                    imageZoomModel.imgUrl = images.getBigUrl();
                    imageZooms.add(imageZoomModel);
                }
            } else {
                for (ImageUrlVO images : imageUrlVOs) {
                    ImageZoomModel imageZoomModel = new ImageZoomModel();
                    imageZoomModel.imgUrl = CommonUtils.isNullOrEmpty(images.getMidUrl()) ? images.getBigUrl() : images.getMidUrl();
                    imageZooms.add(imageZoomModel);
                }
            }
            // The viewer receives the full list under "images" and the starting index under
            // "currentIndex". It is started through the adapter's context.
            Intent intent = new Intent(context, ImageActivity.class);
            intent.putExtra("images", imageZooms);
            intent.putExtra("currentIndex", clickItemPosition);
            context.startActivity(intent);
        }
    }

    /**
     * Callbacks the host implements. Each receives the adapter position read from the tapped
     * view's tag, which indexes the list last given to setData.
     */
    public interface OnItemActionListener {
        public void onZanClick(int position);
        public void onCommentClick(int position);
        public void onKuosanClick(int position);
        public void onContentClick(int position);
        public void onAvatarClick(int position);
        public void onDeleteClick(int position);
        public void onForwardClick(int position);
    }

    /**
     * Sets the optional sections of a row to GONE before each bind, so a section shown for an
     * earlier feed does not linger on a recycled view. Views it leaves alone, such as the grid
     * cells, forward image, body text, tip text and add-friend button, are set inside getView
     * wherever they are used.
     */
    private void hideAllViews(ViewHolder holder) {
        holder.selfResLayout.setVisibility(View.GONE);

        holder.forwardLayout.setVisibility(View.GONE);
        holder.lookAll.setVisibility(View.GONE);

        holder.singleImg.setVisibility(View.GONE);
        holder.moreImgLayout.setVisibility(View.GONE);

        holder.commentLayout.setVisibility(View.GONE);
        holder.zanLayout.setVisibility(View.GONE);
        holder.kuosanLayout.setVisibility(View.GONE);

        holder.textTipLayout.setVisibility(View.GONE);
        holder.questionTipLayout.setVisibility(View.GONE);

        holder.bottomLayout.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
    }
    /**
     * Child views of one inflated row, looked up once and stored as that row's tag. getView reads
     * and writes the row only through these fields.
     */
    class ViewHolder {
        // self resource
        public ImageView singleImg;
        public View moreImgLayout;
        public ImageView gridImg1, gridImg2, gridImg3, gridImg4, gridImg5, gridImg6, gridImg7, gridImg8, gridImg9;

        public ImageView avatar;
        public TextView userName;
        public TextView company, position, label, dateTime;
        public View selfResLayout;

        // forward resource
        public View forwardLayout;
        public TextView lookAll;
        public ImageView forwardImg;
        public EmojiTextView forwardContent;

        public EmojiTextView selfContent;

        public View bottomLayout;
        public TextView kuosanContent, zanContent;
        public View zanLayout, kuosanLayout;

        public View commentLayout;
        public EmojiTextView commentOne, commentTwo, commentThree;
        public TextView zanText,commentText,kuosanText,questionCategory,latestAnswer,questionNum;

        public View textTipLayout, questionTipLayout;
        public LinearLayout zanNumLayout,kuosanNumLayout,commentNumLayout;

        public TextView addFriendButton, deleteButton;

        public TextView verticalLine,kuosanTipText;
    }
}
