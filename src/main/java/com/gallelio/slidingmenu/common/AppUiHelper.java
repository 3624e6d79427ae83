/*
 * Static Android UI helpers share two sources of state: the application's pending and selected
 * user lists, and the stored notification and avatar preferences. The helpers post notifications
 * whose sound and vibration follow those preferences, and open factory detail screens by factory
 * type. They mark invite state on user rows and fit one or two names into a 14-character budget.
 * They also attach user-type badges and check that the current user's profile is complete before
 * another profile is shown, offering the edit screen when it is not.
 */
package com.gallelio.slidingmenu.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.BonConstants.SearchConditionType;
import com.gallelio.slidingmenu.common.BonConstants.UserType;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.activity.AdditiveFactoryNomalDetailActivity;
import com.gallelio.slidingmenu.ui.activity.AdditiveFactoryVIPDetailActivity;
import com.gallelio.slidingmenu.ui.activity.BaseActivity;
import com.gallelio.slidingmenu.ui.activity.BoarFactoryNomalDetailActivity;
import com.gallelio.slidingmenu.ui.activity.BoarFactoryVIPDetailActivity;
import com.gallelio.slidingmenu.ui.activity.DevicesFactoryNomalDetailActivity;
import com.gallelio.slidingmenu.ui.activity.DevicesFactoryVIPDetailActivity;
import com.gallelio.slidingmenu.ui.activity.FeedFactoryNomalDetailActivity;
import com.gallelio.slidingmenu.ui.activity.FeedFactoryVIPDetailActivity;
import com.gallelio.slidingmenu.ui.activity.MedicineFactoryNomalDetailActivity;
import com.gallelio.slidingmenu.ui.activity.MedicineFactoryVIPDetailActivity;
import com.gallelio.slidingmenu.ui.activity.UserInfoEditActivity;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.List;

public class AppUiHelper {
	/**
	 * Deprecation is suppressed for the mutable Notification flags and defaults fields. When
	 * isNotify is false, only the default lights are used, whatever the stored preferences say.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context,Intent intent,int notificationId,String title,String content,String ticketText,boolean isNotify){
		ConfigInfoPrefs configInfoPrefs = ConfigInfoPrefs.getInstance(context);
		// The notification id is the request code, so each notification keeps its own intent;
		// FLAG_UPDATE_CURRENT gives a repost under the same id the newest extras.
		PendingIntent p =PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(ticketText)
				.setContentTitle(title).setContentText(content).setContentIntent(p).build();
		// Assigning the flag replaces any flags the builder set, so the notification dismisses
		// itself when tapped.
		n.flags = Notification.FLAG_AUTO_CANCEL;	
		//震动、声音
		int defaults = Notification.DEFAULT_LIGHTS;
		// Sound and vibration are each added only when both the user's preference and isNotify are
		// true; for example, voice on, vibrate off and isNotify true gives lights plus sound.
		if(configInfoPrefs.isVoiceTip() && isNotify)defaults = defaults |Notification.DEFAULT_SOUND;		
		if(configInfoPrefs.isVibrateTip() && isNotify)defaults = defaults |Notification.DEFAULT_VIBRATE;
		n.defaults = defaults;
		n.contentIntent=p;
		NotificationManager notificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the notification already shown under that id.
		notificationManager.notify(notificationId, n);
	}
	
	/**
	 * Nothing opens unless vip is true and the user type is VIP or COMPANY; otherwise the call
	 * returns without effect.
	 */
	public static void openFactoryDetail(Context context,boolean vip,int factoryType,String factoryId,UserType userType){		
		if(vip && (userType == UserType.VIP || userType == UserType.COMPANY)){
				Intent intent = null;
				// Each recognised factory type selects its own detail activity; an unrecognised
				// type returns before the intent, still null, would be used.
				if(factoryType == SearchConditionType.BOAR.getType()){
					if(vip){
						intent = new Intent(context, BoarFactoryVIPDetailActivity.class);
					}else{
						intent = new Intent(context, BoarFactoryNomalDetailActivity.class);
					}
				}else if(factoryType == SearchConditionType.DEVICES.getType()){
					if(vip){
						intent = new Intent(context, DevicesFactoryVIPDetailActivity.class);
					}else{
						intent = new Intent(context, DevicesFactoryNomalDetailActivity.class);
					}
				}else if(factoryType == SearchConditionType.ADDITIVE.getType()){
					if(vip){
						intent = new Intent(context, AdditiveFactoryVIPDetailActivity.class);
					}else{
						intent = new Intent(context, AdditiveFactoryNomalDetailActivity.class);
					}
				}else if(factoryType == SearchConditionType.FEED.getType()){
					if(vip){
						intent = new Intent(context, FeedFactoryVIPDetailActivity.class);
					}else{
						intent = new Intent(context, FeedFactoryNomalDetailActivity.class);
					}
				}else if(factoryType == SearchConditionType.MEDICINE.getType()){
					if(vip){
						intent = new Intent(context, MedicineFactoryVIPDetailActivity.class);
					}else{
						intent = new Intent(context, MedicineFactoryNomalDetailActivity.class);
					}
				}else{
					return;
				}
				// The id travels as an int extra named "factoryId", so a non-numeric factoryId
				// throws NumberFormatException before any activity starts.
				intent.putExtra("factoryId", Integer.parseInt(factoryId));
				context.startActivity(intent);
		}
	}
	
	/**
	 * Users are matched by userId, so the row's user needs a non-null id. A pending user gets
	 * cleared text, the selected background and an orange underline. When selected is true, the
	 * selected-user check runs afterwards, so its invited label and transparent background
	 * override the pending background for a user found in both lists.
	 */
	public static void updateInviteState(TextView tvIdentify,TextView tvIdentifyLine,UserVO user,boolean selected){
		List<UserVO> pendingInviteUser = GallelioApplication.getInstance().getPendingUsers();
		for (UserVO pending : pendingInviteUser) {
			if(user.getUserId().equals(pending.getUserId())){
				tvIdentify.setText("");
				tvIdentify.setBackgroundResource(R.drawable.invite_friend_select);
				tvIdentifyLine.setBackgroundColor(Color.parseColor("#ff6600"));
				break;
			}
		}
		
		if(selected){
			List<UserVO> selectedUser = GallelioApplication.getInstance().getSelectedUsers();
			for (UserVO selectUser : selectedUser) {
				if(user.getUserId().equals(selectUser.getUserId())){
					// Shows the "invited" label.
					tvIdentify.setText("已邀请");
					tvIdentify.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
			}
		}
	}
	
	/**
	 * The two names share a 14-character budget. A last name longer than 6 is cut to 6 and the
	 * first name to 7, so "Alexandria" becomes "Alexan...". A shorter last name keeps its length
	 * and the first name gets the rest: with "Li", the first name may use 12. Any cut name gets
	 * "..." appended.
	 */
	public static void setTruncatedNames(TextView tvName1,TextView tvName2,String firstName,String LastName){
		tvName1.setVisibility(View.VISIBLE);
		tvName2.setVisibility(View.VISIBLE);
		int nameLen1 = 0, nameLen2 = 0;
		if(!CommonUtils.isNullOrEmpty(firstName) && !CommonUtils.isNullOrEmpty(LastName)){
			int secLen = LastName.length();
			if(secLen > 6){
				nameLen2 = 6;
				nameLen1 = 7;
			}else{
				nameLen2 = secLen;
				nameLen1 = 14 - nameLen2;
			}
			
			String truncedFirstName = firstName.length() > nameLen1 ? firstName.substring(0, nameLen1) + "..." : firstName;
			String truncedLastName = LastName.length() > nameLen2 ? LastName.substring(0, nameLen2) + "..." : LastName;
			tvName1.setText(truncedFirstName);
			tvName2.setText(truncedLastName);
		}else if(!CommonUtils.isNullOrEmpty(firstName) && CommonUtils.isNullOrEmpty(LastName)){
			tvName2.setVisibility(View.GONE);
			int nameLen = 14;
			String truncedFirstName = firstName.length() > nameLen ? firstName.substring(0, nameLen) + "..." : firstName;
			tvName1.setText(truncedFirstName);
		}else if(CommonUtils.isNullOrEmpty(firstName) && !CommonUtils.isNullOrEmpty(LastName)){
			tvName1.setVisibility(View.GONE);
			
			int nameLen = 14;
			String truncedLastName = LastName.length() > nameLen ? LastName.substring(0, nameLen) + "..." : LastName;
			tvName2.setText(truncedLastName);
		}else{
			tvName1.setVisibility(View.GONE);
			tvName2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Highlighting applies only to VIP or COMPANY users when needHighLight is set; every other
	 * case gets the plain style.
	 */
	public static void setUserNames(TextView tvName1,TextView tvName2,String firstName,String LastName,UserType ut,boolean needHighLight){
		if((ut == UserType.VIP || ut == UserType.COMPANY) && needHighLight){
			applyNameStyle(tvName1, tvName2, firstName, LastName,true);
		}else{
			applyNameStyle(tvName1, tvName2, firstName, LastName,false);
		}
	}
	
	/**
	 * Uses the same 14-character split as setTruncatedNames, but also colours the first-name view.
	 * When styled, it underlines only the first name. Truncation happens before the underline tags
	 * are added, so the tags never count toward the length and the "..." sits inside the
	 * underline.
	 */
	private static void applyNameStyle(TextView tvName1,TextView tvName2,String firstName,String LastName,boolean addStyle){
		
		if(addStyle){		
			tvName1.setTextColor(Color.parseColor("#5d7eab"));
		}else{
			tvName1.setTextColor(Color.parseColor("#8797ab"));
		}
		
		tvName1.setVisibility(View.VISIBLE);
		tvName2.setVisibility(View.VISIBLE);
		int nameLen1 = 0, nameLen2 = 0;
		if(!CommonUtils.isNullOrEmpty(firstName) && !CommonUtils.isNullOrEmpty(LastName)){
			int secLen = LastName.length();
			if(secLen > 6){
				nameLen2 = 6;
				nameLen1 = 7;
			}else{
				nameLen2 = secLen;
				nameLen1 = 14 - nameLen2;
			}
			String truncedFirstName = firstName.length() > nameLen1 ? firstName.substring(0, nameLen1) + "..." : firstName;
			if(addStyle){
				tvName1.setText(Html.fromHtml("<u>"+truncedFirstName+"</u>"));
			}else{
				tvName1.setText(truncedFirstName);
			}
			
			String truncedLastName = LastName.length() > nameLen2 ? LastName.substring(0, nameLen2) + "..." : LastName;
			tvName2.setText(truncedLastName);
		}else if(!CommonUtils.isNullOrEmpty(firstName) && CommonUtils.isNullOrEmpty(LastName)){
			tvName2.setVisibility(View.GONE);
			int nameLen = 14;
			String truncedFirstName = firstName.length() > nameLen ? firstName.substring(0, nameLen) + "..." : firstName;
			if(addStyle){
				tvName1.setText(Html.fromHtml("<u>"+truncedFirstName+"</u>"));
			}else{
				tvName1.setText(truncedFirstName);
			}
		}else if(CommonUtils.isNullOrEmpty(firstName) && !CommonUtils.isNullOrEmpty(LastName)){
			tvName1.setVisibility(View.GONE);
			int nameLen = 14;
			String truncedLastName = LastName.length() > nameLen ? LastName.substring(0, nameLen) + "..." : LastName;
			tvName2.setText(truncedLastName);
		}else{
			tvName1.setVisibility(View.GONE);
			tvName2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * setCompoundDrawables uses each drawable's existing bounds, so the badge is drawn at whatever
	 * bounds the application's icon already has. A null type makes the enum switch throw
	 * NullPointerException, which is caught and only logged.
	 */
	public static void setUserTypeDrawable(TextView tv,UserType ut){
		try {
			switch (ut) {
			case VIP:
				tv.setCompoundDrawables(null, null, GallelioApplication.getInstance().vipIcon, null);
				break;
			case ZHUAN:
				tv.setCompoundDrawables(null, null, GallelioApplication.getInstance().zjIcon, null);
				break;
			case COMPANY:
				tv.setCompoundDrawables(null, null, GallelioApplication.getInstance().rzIcon, null);
				break;
			default:
				// Any other type clears the right-side badge, so a reused view does not keep an
				// earlier badge.
				tv.setCompoundDrawables(null, null, null, null);
			}
		} catch (Exception e) {
			Log.e(AppUiHelper.class.getName(), "error in matchUserType，detail :"+e.getMessage());
		}
	}
	
	/**
	 * Only pending users change the background; for anyone else the view keeps whatever background
	 * it already had.
	 */
	public static void setInvitedBackground(TextView tvBackground,UserVO user) {
		List<UserVO> pendingInviteUser = GallelioApplication.getInstance().getPendingUsers();

		for (UserVO pending : pendingInviteUser) {
			if (user.getUserId().equals(
					pending.getUserId())) {
				tvBackground.setBackgroundResource(R.drawable.invite_friend_select);
				break;
			}
		}
	}
	
	/**
	 * Applies the same budgets as setTruncatedNames but joins the results with one space in a
	 * single view. For example, "Christopher" and "Wu" give a first-name budget of 12 and the text
	 * "Christopher Wu" with no cut.
	 */
	public static void setCombinedName(TextView tv,String name1,String name2){
		int nameLen1 = 0, nameLen2 = 0;
		if(!CommonUtils.isNullOrEmpty(name1) && !CommonUtils.isNullOrEmpty(name2)){
			int secLen = name2.length();
			if(secLen > 6){
				nameLen2 = 6;
				nameLen1 = 7;
			}else{
				nameLen2 = secLen;
				nameLen1 = 14 - nameLen2;
			}
			String combinedText = (name1.length() > nameLen1 ? name1.substring(0, nameLen1) + "..." : name1) + " "
						+ (name2.length() > nameLen2 ? name2.substring(0, nameLen2) + "..." : name2);
			tv.setVisibility(View.VISIBLE);
			tv.setText(combinedText);
		}else if(!CommonUtils.isNullOrEmpty(name1) && CommonUtils.isNullOrEmpty(name2)){
			tv.setVisibility(View.VISIBLE);
			int nameLen = 14;
			String truncedFirstName = name1.length() > nameLen ? name1.substring(0, nameLen) + "..." : name1;	
			tv.setText(truncedFirstName);
		}else if(CommonUtils.isNullOrEmpty(name1) && !CommonUtils.isNullOrEmpty(name2)){
			tv.setVisibility(View.VISIBLE);
			
			int nameLen = 14;
			String truncedLastName = name2.length() > nameLen ? name2.substring(0, nameLen) + "..." : name2;
			tv.setText(truncedLastName);
		}else{
			tv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The checks run in order: empty company, then empty position, then an avatar still equal to
	 * the stored default URL. Only the first two must pass for the avatar to be compared.
	 */
	public static boolean checkUserInfoComplete(final Context context){
		UserService userService = new UserService(context);
		final UserVO user = userService.getCurrentUserDetail();
		
		boolean isComplete = true;
		if(CommonUtils.isNullOrEmpty(user.getCompany())){
			isComplete = false;
		}else if(CommonUtils.isNullOrEmpty(user.getPostion())){
			isComplete = false;
		}else{
			ConfigInfoPrefs configInfoPrefs = ConfigInfoPrefs.getInstance(context);
			if(configInfoPrefs.getDefaultAvatarUrl().equals(user.getAvatarUrl())){
				isComplete = false;
			}
		}
		
		// The context must be a BaseActivity here, or the cast throws ClassCastException. The
		// dialog says the user's basic information must be completed before viewing the other
		// person's profile. Confirming opens UserInfoEditActivity, and cancel has no listener. The
		// method returns false at once, without waiting for the user's choice.
		if(!isComplete){								
			((BaseActivity) context).showCustomConfirmDialog("消息提示","您的基本信息尚未完善，不能查看TA的个人资料"
					, "完善信息", "取消",new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							Intent intent = new Intent(context, UserInfoEditActivity.class);
							context.startActivity(intent);
						}
					}, null);
		}
		
		return isComplete;
	}
	
	/**
	 * Reads the same selected-user list that updateInviteState uses for the invited label,
	 * matching by userId.
	 */
	public static boolean isFriend(UserVO user){
		boolean isFriend = false;
		List<UserVO> selectedUser = GallelioApplication.getInstance().getSelectedUsers();
		for (UserVO selectUser : selectedUser) {
			if(user.getUserId().equals(selectUser.getUserId())){
				isFriend = true;
				break;
			}
		}
		
		return isFriend;
	}
	
	/**
	 * A linear scan by userId; an empty list returns false, and every listed user needs a non-null
	 * id.
	 */
	public static boolean containsUser(List<UserVO> users,UserVO user){
		boolean isContained = false;
		for (UserVO userTemp : users) {
			if(userTemp.getUserId().equals(user.getUserId())){
				isContained = true;
				break;
			}
		}
		
		return isContained;
	}
}
