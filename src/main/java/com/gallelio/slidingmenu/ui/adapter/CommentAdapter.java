/*
 * Feeds an expandable list of comments: each group is a root comment row built from a
 * CommentaryVO, and each child is one entry from that comment's child comment list, shown as "name
 * 回复 target: text". setComments must run before the list asks for counts, because every count and
 * view method reads the stored list directly. Each row keeps its group and child index in a view
 * tag. The click handlers read that tag back and pass the indexes to the listeners set through
 * setCommentActionListener and setApproveClickListener; while a listener is unset, its taps do
 * nothing. Root rows also style the trailing time text and show like, company and position
 * details.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.component.EmojiTextView;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 评论适配器
 */
public class CommentAdapter extends BaseExpandableListAdapter {

    /**
     * Private copy of the list passed to setComments; it is null until then.
     */
    private List<CommentaryVO> comments;
    private LayoutInflater inflater;
    /**
     * When false, getGroupView keeps the like area hidden whatever the comment's like state or
     * count.
     */
    private boolean approveVisible;
    /**
     * Compared with a root comment's uid on tap, so tapping your own comment does not start a
     * reply.
     */
    private String currentUserId;
    private OnCommentActionListener listener;
    private OnApproveClickListener approveListener;

    private Context context;
    private Pattern fullDatePattern;
    private Pattern timePattern;

    /**
     * 评论项点击事件监听器
     */
    public interface OnCommentActionListener {
        void onGroupLongClick(int commentPosition);

        /**
         * subCommentPosition is -1 when the root comment row itself was tapped, otherwise the
         * child index within that comment.
         */
        void onReplyClick(int commentPosition, int subCommentPosition);

        void onAvatarClick(int commentPosition);

        void onChildLongClick(int commentPosition, int subCommentPosition);
    }

    /**
     * 点赞事件监听器
     */
    public interface OnApproveClickListener {
        void onApproveClick(int commentPosition);
    }

    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Two-digit month-day plus hour:minute, such as "03-15 14:30". It is tried before
        // timePattern because the time pattern would also match the tail of a full date and would
        // then style only its time part.
        fullDatePattern = Pattern.compile("[0-9][0-9]-[0-9][0-9] [0-9][0-9]:[0-9][0-9]");
        timePattern = Pattern.compile("[0-9][0-9]:[0-9][0-9]");
    }

    /**
     * 设置点赞监听器
     *
     * @param approveListener 评论点赞监听器
     */
    public void setApproveClickListener(OnApproveClickListener approveListener) {
        this.approveListener = approveListener;
    }

    /**
     * 设置评论操作监听器
     *
     * @param listener 评论项点击事件监听器
     */
    public void setCommentActionListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置评论集合
     *
     * @param comments      评论集合
     * @param currentUserId 当前用户ID
     */
    public void setComments(List<CommentaryVO> comments, String currentUserId) {
        // Copies the list, so later edits to the caller's list are not seen until the next call.
        // The adapter does not notify the list view here, so a redraw needs a separate
        // notification.
        this.comments = new ArrayList<>(comments);
        this.currentUserId = currentUserId;
    }

    /**
     * 设置点赞按钮可见性
     *
     * @param approveVisible 点赞按钮可见性
     */
    public void setApproveVisible(boolean approveVisible) {
        this.approveVisible = approveVisible;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return comments.get(groupPosition).getChildCommentList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        CommentaryVO subComment = (CommentaryVO) comments.get(groupPosition).getChildCommentList().get(childPosition);

        // A new child row is inflated on every call and convertView is not reused, so no state
        // carries over from an earlier row.
        View subCommentView = inflater.inflate(R.layout.layout_child_comment, null);
        EmojiTextView commentView = (EmojiTextView) subCommentView.findViewById(R.id.tv_child_comment_content);

        // Padding frames the block of replies: the first child gets 8dp on top, the last gets 8dp
        // at the bottom, and the rest get 1.5dp above and below. A comment with a single reply
        // takes only the first branch, so that row gets top padding and no bottom padding.
        if (childPosition == 0) {
            commentView.setPadding(CommonUtils.dpToPx(context, 8), CommonUtils.dpToPx(context, 8),
                    CommonUtils.dpToPx(context, 8), 0);
        } else if (childPosition == comments.get(groupPosition).getChildCommentList().size() - 1) {
            commentView.setPadding(CommonUtils.dpToPx(context, 8), 0, CommonUtils.dpToPx(context, 8),
                    CommonUtils.dpToPx(context, 8));
        }else {
            commentView.setPadding(CommonUtils.dpToPx(context, 8), CommonUtils.dpToPx(context, 1.5f),
                    CommonUtils.dpToPx(context, 8), CommonUtils.dpToPx(context, 1.5f));
        }
        //子评论的长按操作
        commentView.setTag(new int[]{groupPosition, childPosition});
        // Both handlers read the group and child indexes from the tag set just above.
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    int[] attrs = (int[]) v.getTag();
                    listener.onChildLongClick(attrs[0], attrs[1]);
                }
                // Returning false leaves the long press unconsumed, so the click handler below
                // also runs when the finger lifts.
                return false;
            }
        });
        //子评论条目的点击操作
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int[] attrs = (int[]) v.getTag();
                    listener.onReplyClick(attrs[0], attrs[1]);
                }
            }
        });

        // 设置评论内容
        commentView.setText(Html.fromHtml("<font color=#5d7eab>" + subComment.getName() +
                "</font>回复<font color=#5d7eab>" + subComment.getToUserName() +
                "</font>:" + subComment.getComment()));

        return subCommentView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return comments.get(groupPosition).getChildCommentList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return comments.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return comments.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        // 初始化评论项
        CommentaryVO comment = comments.get(groupPosition);
        // convertView is always replaced by a fresh inflation, so every listener and visibility
        // below is set on a new row.
        convertView = inflater.inflate(R.layout.comment_root_2, null);

        // 绑定评论项视图
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
        EmojiTextView contentView = (EmojiTextView) convertView.findViewById(R.id.tv_comment_content);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
        TextView companyView = (TextView) convertView.findViewById(R.id.tv_company);
        TextView positionView = (TextView) convertView.findViewById(R.id.tv_position);
        TextView verticalLineView = (TextView) convertView.findViewById(R.id.tv_vertical_line);
        TextView approveCountView = (TextView) convertView.findViewById(R.id.tv_approve);
        ImageView approveIconView = (ImageView) convertView.findViewById(R.id.iv_approve);
        View approveLayout = convertView.findViewById(R.id.layout_approve);
        // Hidden by default and shown only in the branch below. The tag holds the group index that
        // the like click reports.
        approveLayout.setVisibility(View.GONE);
        approveLayout.setTag(groupPosition);

        // 设置点赞
        if (approveVisible) {
            approveLayout.setVisibility(View.VISIBLE);
            if (comment.isApprove()) {
                approveIconView.setBackgroundResource(R.drawable.icon_zan_selector);
            } else {
                approveIconView.setBackgroundResource(R.drawable.icon_zan);
            }
            // A count of zero or less shows an empty label instead of a number.
            if (comment.getApproveNum() <= 0) {
                approveCountView.setText("");
            } else {
                approveCountView.setText(String.valueOf(comment.getApproveNum()));
            }
        }

        //设置根评论的长按操作和点击操作
        convertView.setTag(new int[]{groupPosition, -1});

        avatarView.setTag(groupPosition);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick((Integer) v.getTag());
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    int[] attrs = (int[]) v.getTag();
                    listener.onGroupLongClick(attrs[0]);
                }
                // As with child rows, returning false means the row's click handler also fires
                // after the long press.
                return false;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int[] attrs = (int[]) v.getTag();
                    // The comment is looked up by its tagged index at tap time, so the check uses
                    // the list setComments last stored. The -1 child index taken from the row tag
                    // marks a reply to the root comment.
                    CommentaryVO comment = comments.get(attrs[0]);
                    // 不能回复自己
                    if (!comment.getUid().equals(currentUserId)) {
                        listener.onReplyClick(attrs[0], attrs[1]);
                    }
                }
            }
        });

        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approveListener != null) {
                    approveListener.onApproveClick((Integer) v.getTag());
                }
            }
        });

        // 加载头像
        ImageLoader.getInstance().displayImage(comment.getAvatarUrl(), avatarView, ImageOptions.defaultItemOptions());
        // 设置用户名称
        nameView.setText(comment.getName());
        AppUiHelper.setUserTypeDrawable(nameView, comment.getUserType());

        // 设置评论内容，并将末尾的时间以浅色小号字显示
        String dayText = String.valueOf(CommonUtils.formatRelativeDay(comment.getDateTime()));
        String commentContent = comment.getComment() + " " + dayText;
        // The relative time is appended after a space, and dayStart marks where it begins. Both
        // matchers are limited to that region, so digits inside the comment body are never styled.
        // For body "ok" and time text "12:05", the content is "ok 12:05", dayStart is 3 and the
        // time match starts at 3, so the widened start of 1 is clamped back to 3.
        int dayStart = commentContent.length() - dayText.length();
        SpannableString sp = new SpannableString(commentContent);
        Matcher fullDateMatcher = fullDatePattern.matcher(commentContent).region(dayStart, commentContent.length());
        Matcher timeMatcher = timePattern.matcher(commentContent).region(dayStart, commentContent.length());
        if (fullDateMatcher.find()) {
            // The size 13 has the dip flag set, so it scales with screen density rather than being
            // raw pixels.
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c4d4")), fullDateMatcher.start(), fullDateMatcher.end(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(13, true), fullDateMatcher.start(), fullDateMatcher.end(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (timeMatcher.find()) {
            // The time-only span starts two characters before hh:mm, so it also covers the two
            // characters just before the time, but never before the appended time text.
            int spanStart = Math.max(dayStart, timeMatcher.start() - 2);
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c4d4")), spanStart, timeMatcher.end(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(13, true), spanStart, timeMatcher.end(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        contentView.setText(sp);

        // 设置竖直分割线
        if (CommonUtils.isNullOrEmpty(comment.getUserCompany()) &&
                CommonUtils.isNullOrEmpty(comment.getUserPosition())) {
            // The separator shows whenever company or position, or both, are present.
            verticalLineView.setVisibility(View.GONE);
        } else {
            verticalLineView.setVisibility(View.VISIBLE);
        }

        // 设置单位以及职位
        if (!CommonUtils.isNullOrEmpty(comment.getCompanyId()) && !"0".equals(comment.getCompanyId())) {
            // Only a real company id, non-empty and not "0", makes the company name tappable. The
            // click reads the comment by its tagged index at tap time and passes its VIP flag,
            // mall type, company id and user type to AppUiHelper.openFactoryDetail.
            companyView.setTag(Integer.valueOf(groupPosition));
            AppUiHelper.setUserNames(companyView, positionView, comment.getUserCompany(), comment.getUserPosition(), comment.getUserType(), comment.isCompanyVIP());
            companyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int groupPosition = (Integer) v.getTag();
                    CommentaryVO comment = comments.get(groupPosition);
                    AppUiHelper.openFactoryDetail(context, comment.isCompanyVIP(), comment.getMallType(), comment.getCompanyId(), comment.getUserType());
                }
            });
        } else {
            // Other comments get the truncated names and, since the row is new, no click handler
            // on the company view.
            AppUiHelper.setTruncatedNames(companyView, positionView, comment.getUserCompany(), comment.getUserPosition());
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are plain positions, so they carry no identity across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
