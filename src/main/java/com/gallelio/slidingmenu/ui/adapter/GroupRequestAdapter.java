/*
 * Renders pending group notices as rows from will_pending_item, which holds two alternative
 * sub-layouts, and picks one of them for each GroupNoticeVO. A notice carrying a request shows the
 * requesting user in the join layout. A notice without a request shows either a join application
 * (event JOIN) in that same layout or a group invitation in the apply layout. Accept, refuse and
 * tip buttons store the row position in their tag and forward it to the GroupRequestListener set
 * through setListener, as a position into the list given to setItems. Holders cached in the row
 * tag keep recycled rows from repeating the view lookups.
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

public class GroupRequestAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * Both getItem and getView index this directly; only getCount guards against an empty list.
	 */
	private List<GroupNoticeVO> items;

	/**
	 * Receives row positions from the button handlers and may stay null.
	 */
	private GroupRequestListener listener;
	
	public GroupRequestAdapter(Context con){
		inflater = LayoutInflater.from(con);
	}
	
	public void setListener(GroupRequestListener listener) {
		this.listener = listener;
	}
	
	public void setItems(List<GroupNoticeVO> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return !CommonUtils.isListEmpty(items) ? items.size():0;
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
		
		RequestViewHolder holder;
		
		if(convertView == null){
			holder = new RequestViewHolder();
			
			convertView = inflater.inflate(R.layout.will_pending_item, null);
			holder.myJoinGroupLayout = (LinearLayout) convertView.findViewById(R.id.layout_my_join_group);
			holder.applyGroupLayout = (LinearLayout) convertView.findViewById(R.id.layout_apply_group);
			holder.myGroupAvatar = (ImageView) convertView.findViewById(R.id.iv_my_group_avatar);
			holder.groupAvatar = (ImageView) convertView.findViewById(R.id.iv_group_avatar);
			holder.joinRefuse = (TextView) convertView.findViewById(R.id.tv_join_refuse);
			holder.joinApply = (TextView) convertView.findViewById(R.id.tv_join_apply);
			holder.applyAccept = (TextView) convertView.findViewById(R.id.tv_apply_accpct);
			holder.applyRefuse = (TextView) convertView.findViewById(R.id.tv_apply_refuse);
			holder.myGroupName = (TextView) convertView.findViewById(R.id.tv_my_group_name);
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.applyPeople = (TextView) convertView.findViewById(R.id.tv_apply_people);
			holder.applyPhoneAndPosition = (TextView) convertView.findViewById(R.id.tv_apply_phone_and_position);
			holder.applyGroupInfo = (TextView) convertView.findViewById(R.id.tv_apply_group_info);
			holder.applyPhoneSay = (TextView) convertView.findViewById(R.id.tv_apply_phone_say);
			holder.applyGroupIntro = (TextView) convertView.findViewById(R.id.tv_apply_group_jieshao);
			holder.joinDateTime = (TextView) convertView.findViewById(R.id.tv_join_dateTime);
			holder.applyDateTime = (TextView) convertView.findViewById(R.id.tv_apply_dateTime);
			holder.inputTip = (TextView) convertView.findViewById(R.id.tv_input_tip);
			
			convertView.setTag(holder);
		}else{
			holder = (RequestViewHolder) convertView.getTag();
		}
		
		GroupNoticeVO vo = items.get(position);
		
		// Both sub-layouts are hidden first, so a recycled row shows only the one chosen below,
		// whatever it displayed before.
		holder.myJoinGroupLayout.setVisibility(View.GONE);
		holder.applyGroupLayout.setVisibility(View.GONE);
		if(vo.getRequest()==null){
			// No request and event JOIN: the group and the notice's target user fill the join
			// layout.
			if(vo.getEvent()==BonConstants.GroupEvent.JOIN){
				holder.myJoinGroupLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(vo.getGroup().getAvatarUrl(), holder.myGroupAvatar, ImageOptions.defaultItemOptions());
				holder.myGroupName.setText("申请加群:"+vo.getGroup().getGroupName());
				
				UserVO target = vo.getTarget();
				AppUiHelper.setCombinedName(holder.applyPhoneAndPosition, target.getCompany(), target.getPostion());
				// The text is the nickname, two spaces, then company and position joined with no
				// separator, each dropped when null or empty, so nickname A, company B and
				// position C give "A  BC".
				holder.applyPhoneAndPosition.setText(
						target.getNickName()+"  "+(CommonUtils.isNullOrEmpty(target.getCompany())?"":target.getCompany())+(CommonUtils.isNullOrEmpty(target.getPostion())?"":target.getPostion()));
				holder.applyPhoneSay.setText("附言:"+(CommonUtils.isNullOrEmpty(vo.getReason()) ? "" : vo.getReason()) );
				holder.joinDateTime.setText(CommonUtils.formatRelativeDay(vo.getTime()));
				
				// The position travels in the view tag, and the listener is reattached on every
				// bind, so a recycled button always reports the row it currently shows.
				holder.joinApply.setTag(position);
				holder.joinApply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onAgree((Integer) v.getTag());
						}
					}
				});
				holder.joinRefuse.setTag(position);
				holder.joinRefuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onRefuse((Integer) v.getTag());
						}
					}
				});
			}else{
				// Any other event without a request is shown as an invitation, with inviter, group
				// name, owner and description in the apply layout.
				holder.applyGroupLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(vo.getGroup().getAvatarUrl(), holder.groupAvatar,ImageOptions.defaultItemOptions());
				holder.applyPeople.setText("邀请人："+ vo.getSender().getNickName());
				holder.applyDateTime.setText(CommonUtils.formatRelativeDay(vo.getTime()));
				holder.groupName.setText(vo.getGroup().getGroupName());

				UserVO onwer = vo.getGroup().getOnwer();
				// Owner text adds " | company" and "  position" only when they are present:
				// nickname N, company B and an empty position give "群主:N | B".
				holder.applyGroupInfo.setText("群主:"+onwer.getNickName()+(CommonUtils.isNullOrEmpty(onwer.getCompany()) ? "" : " | "+onwer.getCompany())+(CommonUtils.isNullOrEmpty(onwer.getPostion()) ? "" : "  "+onwer.getPostion()));
				String description = vo.getGroup().getDescription();
				holder.applyGroupIntro.setText("群介绍:" + (CommonUtils.isNullOrEmpty(description) ? "" : description));
				// Refuse and accept map onto the same onRefuse and onAgree callbacks as the join
				// layout, so the callbacks alone do not tell which layout the tap came from; the
				// notice at that position does.
				holder.applyRefuse.setTag(position);
				holder.applyAccept.setTag(position);
				holder.applyRefuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onRefuse((Integer) v.getTag());
						}
					}
				});
				holder.applyAccept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onAgree((Integer) v.getTag());
						}
					}
				});
			}
		}else{
			// A notice with a request reuses the join layout for the requesting user: avatar,
			// nickname with a user-type drawable, company and position, message and request time.
			holder.myJoinGroupLayout.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(vo.getRequest().getAvatarUrl(), holder.myGroupAvatar, ImageOptions.defaultItemOptions());
			holder.myGroupName.setText(vo.getRequest().getNickName());
			AppUiHelper.setUserTypeDrawable(holder.myGroupName, vo.getRequest().getUserType());

			if (!CommonUtils.isNullOrEmpty(vo.getRequest().getCompany())) {
				// With a company the line reads "company | position", and the separator stays even
				// when the position is empty; without a company it is the position alone.
				holder.applyPhoneAndPosition.setText(vo.getRequest().getCompany() + " | "+(CommonUtils.isNullOrEmpty(vo.getRequest().getPostion()) ? "" : vo.getRequest().getPostion()));
			}else{
				holder.applyPhoneAndPosition.setText(CommonUtils.isNullOrEmpty(vo.getRequest().getPostion()) ? "" : vo.getRequest().getPostion());
			}
			String requestContent = vo.getRequest().getRequestContent();
			holder.applyPhoneSay.setText("留言:" + (CommonUtils.isNullOrEmpty(requestContent) ? "" : requestContent) );
			// Request rows take their time from the request itself, not from the notice as the
			// other branches do.
			holder.joinDateTime.setText(CommonUtils.formatRelativeDay(vo.getRequest().getDateTime()));
			
			// Only this branch sets the agree button's label.
			holder.joinApply.setText("通过");
			holder.joinApply.setTag(position);
			holder.joinApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAgree((Integer) v.getTag());
				}
			});
			holder.joinRefuse.setTag(position);
			holder.joinRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onRefuse((Integer) v.getTag());
				}
			});
			
			// Only request rows wire the tip view, forwarding the position to onTipClick.
			holder.inputTip.setTag(position);
			holder.inputTip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onTipClick((Integer)v.getTag());
					}
				}
			});
			
		}

		return convertView;
	}
	
	class RequestViewHolder {
		LinearLayout myJoinGroupLayout;
		LinearLayout applyGroupLayout;
		ImageView myGroupAvatar;
		ImageView groupAvatar;
		TextView joinRefuse;
		TextView joinApply;
		TextView applyRefuse;
		TextView applyAccept;
		TextView myGroupName;
		TextView groupName;
		TextView applyPeople;
		TextView applyPhoneAndPosition;
		TextView applyGroupInfo;
		TextView applyPhoneSay;
		TextView applyGroupIntro;
		TextView joinDateTime;
		TextView applyDateTime;
		TextView inputTip;
	}
	
	/**
	 * Every callback receives the adapter position of the tapped row.
	 */
	public interface GroupRequestListener{
		void onRefuse(int position);
		void onAgree(int position);
		void onTipClick(int position);
	}

}
