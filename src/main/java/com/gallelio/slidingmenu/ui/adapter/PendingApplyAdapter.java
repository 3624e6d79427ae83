/*
 * Shows a list of group notices (GroupNoticeVO), each drawn in one of two sections of the same row
 * layout: a join section or an invitation section. A notice that carries a request object shows
 * the requester in the join section. Without a request, a JOIN event uses the join section for the
 * group, the target user and the note, and any other event uses the invitation section for the
 * inviter, group, owner and introduction. Each branch maps a result to a status label and shows an
 * empty label for any other result. setItems stores the caller's list, and rows recycle through a
 * holder kept in the view tag.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.GroupNoticeVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PendingApplyAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list, kept by reference; getCount treats null as empty.
     */
    private List<GroupNoticeVO> items;

    public PendingApplyAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<GroupNoticeVO> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return !CommonUtils.isListEmpty(items) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Has no guard, so callers must stay below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PendingApplyViewHolder holder = null;
        if (convertView == null) {
            holder = new PendingApplyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.finish_pending_item, null);
            holder.joinLayout = (LinearLayout) convertView.findViewById(R.id.layout_my_join_group);
            holder.applyLayout = (LinearLayout) convertView.findViewById(R.id.layout_apply_group);
            holder.myGroupAvatar = (ImageView) convertView.findViewById(R.id.iv_my_group_avatar);
            holder.groupAvatar = (ImageView) convertView.findViewById(R.id.iv_group_avatar);
            holder.joinResultText = (TextView) convertView.findViewById(R.id.tv_join_refuse);
            holder.applyResultText = (TextView) convertView.findViewById(R.id.tv_apply_refuse);
            holder.myGroupNameText = (TextView) convertView.findViewById(R.id.tv_my_group_name);
            holder.groupNameText = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.applyPeopleText = (TextView) convertView.findViewById(R.id.tv_apply_people);
            holder.applyPhonePositionText = (TextView) convertView.findViewById(R.id.tv_apply_phone_and_position);
            holder.applyGroupInfoText = (TextView) convertView.findViewById(R.id.tv_apply_group_info);
            holder.applyPhoneSayText = (TextView) convertView.findViewById(R.id.tv_apply_phone_say);
            holder.groupIntroText = (TextView) convertView.findViewById(R.id.tv_apply_group_jieshao);
            holder.joinDateTimeText = (TextView) convertView.findViewById(R.id.tv_join_dateTime);
            holder.applyDateTimeText = (TextView) convertView.findViewById(R.id.tv_apply_dateTime);
            convertView.setTag(holder);
        }
        else {
            holder = (PendingApplyViewHolder) convertView.getTag();
        }

        GroupNoticeVO item = items.get(position);
        
        
        // Both sections are hidden first so a recycled row shows only the section chosen below.
        holder.joinLayout.setVisibility(View.GONE);
        holder.applyLayout.setVisibility(View.GONE);

        // A request object takes priority: when one is present, the notice's event, group and
        // result are not read.
        if (item.getRequest() == null) {
            if (item.getEvent() == BonConstants.GroupEvent.JOIN) { //我自己主动申请加群
                holder.joinLayout.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(item.getGroup().getAvatarUrl(), holder.myGroupAvatar,
                    ImageOptions.defaultItemOptions());
                String applyTemp = "申请加群:";
                holder.myGroupNameText.setText(applyTemp + item.getGroup().getGroupName());
                // Clears any user-type icon that the request branch may have set on this shared
                // text view through setUserTypeDrawable.
                holder.myGroupNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                UserVO target = item.getTarget();
                // Joins name and position with two spaces, and missing parts become empty. A
                // target with only a name yields that name followed by two spaces.
                StringBuilder builder = new StringBuilder();
                builder.append(!CommonUtils.isNullOrEmpty(target.getNickName()) ? target.getNickName() : "");
                builder.append("  ");
                builder.append(!CommonUtils.isNullOrEmpty(target.getPostion()) ? target.getPostion() : "");
                holder.applyPhonePositionText.setText(builder.toString());
                holder.applyPhoneSayText.setText("附言:"
                        + (!CommonUtils.isNullOrEmpty(item.getReason()) ? item.getReason() : ""));
                // The notice time is rendered through formatRelativeDay.
                holder.joinDateTimeText.setText(CommonUtils.formatRelativeDay(item.getTime()));

                // Any result other than these three clears joinResultText.
                switch (item.getResult()) {
                case ACCPTED:
                    holder.joinResultText.setText("已通过");
                    break;

                case REFUSED:
                    holder.joinResultText.setText("已拒绝");
                    break;
                case IGNORED:
                    holder.joinResultText.setText("已忽略");
                    break;
                default:
                    holder.joinResultText.setText("");
                    break;
                }
            }
            else {
                // Any event other than JOIN, including a null event, falls into the invitation
                // section.
                holder.applyLayout.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(item.getGroup().getAvatarUrl(), holder.groupAvatar,
                    ImageOptions.defaultItemOptions());

                // getSender() is used without a check, so invitation notices need a sender.
                holder.applyPeopleText.setText("邀请人：" + item.getSender().getNickName());

                holder.applyDateTimeText.setText(CommonUtils.formatRelativeDay(item.getTime()));

                holder.groupNameText.setText(item.getGroup().getGroupName());
                UserVO onwer = item.getGroup().getOnwer();
                // Builds the owner line from the prefix and nickname, then adds " | company" and "
                // position" only when each is present. An owner with a position but no company
                // gets the nickname followed by two spaces and the position.
                StringBuilder builder2 = new StringBuilder();
                builder2.append("群主:");
                builder2.append(onwer.getNickName());
                builder2.append(!CommonUtils.isNullOrEmpty(onwer.getCompany()) ? " | " + onwer.getCompany() : "");
                builder2.append(!CommonUtils.isNullOrEmpty(onwer.getPostion()) ? "  " + onwer.getPostion() : "");
                holder.applyGroupInfoText.setText(builder2.toString());

                String desc = item.getGroup().getDescription();
                holder.groupIntroText.setText("群介绍:" + (CommonUtils.isNullOrEmpty(desc) ? "" : desc));

                // Maps results the same way as the join section, except that the accepted label
                // here uses different wording.
                switch (item.getResult()) {
                case ACCPTED:
                    holder.applyResultText.setText("已接受");
                    break;

                case REFUSED:
                    holder.applyResultText.setText("已拒绝");
                    break;
                case IGNORED:
                    holder.applyResultText.setText("已忽略");
                    break;
                default:
                    holder.applyResultText.setText("");
                    break;
                }
            }
        }
        else {
            // A request reuses the join section, showing the requester's avatar and name where a
            // group's would go.
            holder.joinLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(item.getRequest().getAvatarUrl(), holder.myGroupAvatar,
                    ImageOptions.defaultItemOptions());
            holder.myGroupNameText.setText(item.getRequest().getNickName());
            AppUiHelper.setUserTypeDrawable(holder.myGroupNameText, item.getRequest().getUserType());
            // With a company the line reads company, " | ", then the position or nothing, so an
            // empty position leaves the separator trailing. Without a company it is the position
            // alone, or empty.
            if (!CommonUtils.isNullOrEmpty(item.getRequest().getCompany())) {

                holder.applyPhonePositionText.setText(item.getRequest().getCompany()
                        + " | "
                        + (!CommonUtils.isNullOrEmpty(item.getRequest().getPostion()) ? item.getRequest().getPostion()
                            : ""));
            }
            else {
                holder.applyPhonePositionText.setText(!CommonUtils.isNullOrEmpty(item.getRequest().getPostion())
                        ? item.getRequest().getPostion() : "");
            }

            holder.applyPhoneSayText.setText("留言:"
                    + (!CommonUtils.isNullOrEmpty(item.getRequest().getRequestContent()) ? item.getRequest()
                            .getRequestContent() : ""));

            // Uses the request's own time, not the notice's.
            holder.joinDateTimeText.setText(CommonUtils.formatRelativeDay(item.getRequest().getDateTime()));

            // The status comes from the request's deal result, not the notice's result.
            switch (item.getRequest().getDealResult()) {
            case ACCPTED:
                holder.joinResultText.setText("已通过");
                break;

            case REFUSED:
                holder.joinResultText.setText("已拒绝");
                break;
            case IGNORED:
                holder.joinResultText.setText("已忽略");
                break;
            default:
                holder.joinResultText.setText("");
                break;
            }

        }

        return convertView;
    }

    /**
     * Holds the views for both sections, and each bind fills only one of them.
     */
    class PendingApplyViewHolder {
        LinearLayout joinLayout;
        LinearLayout applyLayout;

        ImageView myGroupAvatar;
        ImageView groupAvatar;

        TextView joinResultText;
        TextView applyResultText;

        TextView myGroupNameText;
        TextView groupNameText;
        TextView applyPeopleText;
        TextView applyPhonePositionText;
        TextView applyGroupInfoText;
        TextView applyPhoneSayText;
        TextView groupIntroText;

        TextView joinDateTimeText;
        TextView applyDateTimeText;
    }

}
