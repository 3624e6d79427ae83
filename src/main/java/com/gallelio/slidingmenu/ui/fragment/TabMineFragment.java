/*
 * Builds the profile tab: it shows the signed-in user's avatar, name, company, position, points,
 * up to four labels, activity counts and verification state, runs the daily sign-in, and opens
 * related screens. onCreate creates the UserService, onViewCreated binds the views and routes
 * clicks to onClick, and onResume triggers loadIfEmpty. Loading runs on AsyncTask: user details
 * and labels are fetched in the background into userInfo and userLabels, then showUserInfo renders
 * them on the UI thread, while the sign state goes into signedToday, which gates signIn. Screens
 * opened with request code 291 cause a reload of user details when they return RESULT_OK.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.activity.FeedBackActivity;
import com.gallelio.slidingmenu.ui.activity.MyForwardActivity;
import com.gallelio.slidingmenu.ui.activity.PCUserResourceActivity;
import com.gallelio.slidingmenu.ui.activity.SettingActivity;
import com.gallelio.slidingmenu.ui.activity.UserApproveActivity;
import com.gallelio.slidingmenu.ui.activity.UserInfoEditActivity;
import com.gallelio.slidingmenu.ui.activity.UserMessagesActivity;
import com.gallelio.slidingmenu.ui.vo.UserLabelVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TabMineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onCreate from the host activity, so every load and the sign-in expect onCreate to
     * have run first.
     */
    private UserService userService;
    /**
     * 用户信息
     */
    private UserVO userInfo;
    /**
     * Filled in loadUserInfo together with userInfo; showUserInfo shows at most the first four
     * entries.
     */
    private List<UserLabelVO> userLabels;
    /**
     * Holds the boolean returned by needsRefresh() in loadSignStatus and is treated as "already
     * signed today": while it is true, tapping the sign view does not call signIn.
     */
    private boolean signedToday;
    /**
     * 头像
     */
    private ImageView avatarView;
    /**
     * 姓名
     */
    private TextView nameView;
    /**
     * 公司
     */
    private TextView companyView;
    /**
     * 职位
     */
    private TextView positionView;
    /**
     * 积分
     */
    private TextView pointView;
    /**
     * 签到
     */
    private TextView signView;
    /**
     * 标签一
     */
    private TextView label1View;
    /**
     * 标签二
     */
    private TextView label2View;
    /**
     * 标签三
     */
    private TextView label3View;
    /**
     * 标签四
     */
    private TextView label4View;
    /**
     * 认证数量
     */
    private TextView approveNumView;
    /**
     * 分享资料数量
     */
    private TextView sendResourceNumView;
    /**
     * 回答问题数量
     */
    private TextView answerQuestionNumView;
    /**
     * 资料赞数量
     */
    private TextView resourceZanNumView;
    /**
     * 认证提示
     */
    private TextView approveTipView;

    /**
     * Loads only while userInfo is still null, so coming back to the tab after a successful load
     * keeps the shown data; if syncUserInfo or getCurrentUserDetail throws, userInfo stays null
     * and the next onResume tries again. refresh() reloads unconditionally.
     */
    private void loadIfEmpty() {

        if (userInfo == null) {

            loadUserInfo();
            loadSignStatus();

        }

    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {

        // The three service calls run in order on a background thread; any exception stops the
        // sequence, keeps its message in errorMessage and returns false. userInfo is assigned
        // before the labels are read, so an exception from getLocalDiyLabels leaves userInfo set
        // while nothing is rendered.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... data) {
                try {

                    userService.syncUserInfo();

                    // 获取用户信息
                    userInfo = userService.getCurrentUserDetail();

                    // 获取用户标签
                    userLabels = userService.getLocalDiyLabels();

                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    return false;
                }

                return true;

            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Only a fully successful load re-renders; on failure the views keep what they
                // showed before and no message is shown.
                if (success) {

                    showUserInfo();

                }
            }

        }.execute();

    }

    /**
     * 展示用户信息
     */
    private void showUserInfo() {

        // Does nothing while userInfo is null, for example before the first load has finished.
        if (userInfo != null) {

            // 头像
            ImageLoader.getInstance().displayImage(userInfo.getAvatarUrl(), avatarView,
                    ImageOptions.defaultItemOptions());

            // 姓名
            nameView.setText(userInfo.getNickName());
            AppUiHelper.setUserTypeDrawable(nameView, userInfo.getUserType());
            // 公司
            if (CommonUtils.isNullOrEmpty(userInfo.getCompanyId()) || "0".equals(userInfo.getCompanyId())
                    || (userInfo.getUserType() != BonConstants.UserType.VIP
                            && userInfo.getUserType() != BonConstants.UserType.COMPANY)) {
                // Plain grey text with no click handler when the company id is empty or "0", or
                // when the user type is neither VIP nor COMPANY; e.g. a COMPANY user with id "0"
                // gets plain text, a VIP with id "123" gets the link below. The listener is
                // cleared because an earlier render may have set it.
                companyView.setTextColor(Color.parseColor("#888888"));
                companyView.setText(userInfo.getCompany());
                companyView.setOnClickListener(null);
            } else {
                // Linked company: blue underlined text via HTML, and taps reach the
                // tv_user_company case in onClick.
                companyView.setTextColor(Color.parseColor("#5d7eab"));
                companyView.setText(Html.fromHtml("<u>" + userInfo.getCompany() + "</u>"));
                companyView.setOnClickListener(this);
            }

            // 职位
            positionView.setText(userInfo.getPostion());

            // 积分
            pointView.setText("积分：" + userInfo.getPoint());

            // 标签
            if (!CommonUtils.isListEmpty(userLabels)) {
                // All four label views are made visible first, then unused ones are set INVISIBLE
                // so they keep their space; e.g. two labels fill label1 and label2 and hide label3
                // and label4. With more than four labels only the first four are shown.
                label1View.setVisibility(View.VISIBLE);
                label2View.setVisibility(View.VISIBLE);
                label3View.setVisibility(View.VISIBLE);
                label4View.setVisibility(View.VISIBLE);
                if (userLabels.size() >= 4) {
                    label1View.setText(userLabels.get(0).getLabelName());
                    label2View.setText(userLabels.get(1).getLabelName());
                    label3View.setText(userLabels.get(2).getLabelName());
                    label4View.setText(userLabels.get(3).getLabelName());
                } else if (userLabels.size() == 3) {
                    label1View.setText(userLabels.get(0).getLabelName());
                    label2View.setText(userLabels.get(1).getLabelName());
                    label3View.setText(userLabels.get(2).getLabelName());
                    label4View.setVisibility(View.INVISIBLE);
                } else if (userLabels.size() == 2) {
                    label1View.setText(userLabels.get(0).getLabelName());
                    label2View.setText(userLabels.get(1).getLabelName());
                    label3View.setVisibility(View.INVISIBLE);
                    label4View.setVisibility(View.INVISIBLE);
                } else if (userLabels.size() == 1) {
                    label1View.setText(userLabels.get(0).getLabelName());
                    label2View.setVisibility(View.INVISIBLE);
                    label3View.setVisibility(View.INVISIBLE);
                    label4View.setVisibility(View.INVISIBLE);
                }

            } else {
                // No labels at all: GONE frees the space of every label view, unlike the INVISIBLE
                // used above for partial lists.
                label1View.setVisibility(View.GONE);
                label2View.setVisibility(View.GONE);
                label3View.setVisibility(View.GONE);
                label4View.setVisibility(View.GONE);
            }

            // 认证
            approveNumView.setText(userInfo.getApproveNum() + "人");
            // 资料
            sendResourceNumView.setText(userInfo.getSendResourceNum() + "条");

            answerQuestionNumView.setText(userInfo.getAnswerQuestionNum() + "条");

            resourceZanNumView.setText(userInfo.getResourceZanNum() + "条");
            // FINISH gets the verified icon and text; every other state gets the unverified icon,
            // and text only for NOT, ING or NOT_PASS, so any other value leaves the previous tip
            // text in place.
            if (userInfo.getAuth() == BonConstants.AuthState.FINISH) {
                approveTipView.setText(" 已认证");
                // 绘制已认证图标
                Drawable drawable = this.getResources().getDrawable(R.drawable.icon_renzheng);
                // setCompoundDrawables draws a drawable within its own bounds, so the bounds are
                // set to its minimum size first; without them the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                approveTipView.setCompoundDrawables(drawable, null, null, null);
            } else {
                // 绘制未认证图标
                Drawable drawable = this.getResources().getDrawable(R.drawable.icon_weirenzheng);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                approveTipView.setCompoundDrawables(drawable, null, null, null);
                if (userInfo.getAuth() == BonConstants.AuthState.NOT) {
                    approveTipView.setText(" 未认证");
                } else if (userInfo.getAuth() == BonConstants.AuthState.ING) {
                    approveTipView.setText(" 审核中");
                } else if (userInfo.getAuth() == BonConstants.AuthState.NOT_PASS) {
                    approveTipView.setText(" 认证未通过");
                }
            }

        }

    }

    /**
     * Reads the sign state in the background and picks the sign view text from it; when the call
     * throws, signedToday and the text keep their previous values.
     */
    private void loadSignStatus() {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... data) {
                try {

                    signedToday = userService.needsRefresh();

                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    return false;
                }

                return true;

            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {

                    if (signedToday) {
                        signView.setText("已签到");
                    } else {
                        signView.setText("签到");
                    }

                }
            }

        }.execute();
    }

    /**
     * 签到
     */
    private void signIn() {

        // needsRefresh() is checked again before syncUserScore(3), so a tap made with a stale
        // signedToday does not sign twice; a true result ends the task with success false and
        // failed false.
        new AsyncTask<Void, Void, Boolean>() {

            // Points granted by this sign-in as returned by syncUserScore; stays 0 when the call
            // is skipped.
            private int signPoints;

            // Set only when a service call threw, to tell an error apart from the already-signed
            // case, which also returns false.
            private boolean failed;

            @Override
            protected Boolean doInBackground(Void... data) {
                try {

                    if (userService.needsRefresh()) {

                        return false;

                    } else {

                        signPoints = userService.syncUserScore(3);
                    }

                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    failed = true;
                    return false;
                }

                return true;

            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Success with points above 0 records the time via saveLastActiveTime, marks the
                // view signed and adds the points locally, e.g. 120 + 5 shows 积分：125 without a
                // reload. An exception shows its message or the network error string. Otherwise,
                // when success is false or errorMessage is empty, the already-signed toast
                // appears; success with 0 points and a non-empty errorMessage left from an earlier
                // failure shows nothing.
                if (success && signPoints > 0) {
                    showToast("签到成功,积分+" + signPoints, R.drawable.icon_point);

                    // 标记签到成功
                    userService.saveLastActiveTime();

                    signView.setText("已签到");

                    // userInfo can still be null if the profile load has not finished or failed;
                    // then only the sign label changes.
                    if (userInfo != null) {
                        userInfo.setPoint(userInfo.getPoint() + signPoints);
                        pointView.setText("积分：" + userInfo.getPoint());
                    }

                } else if (failed) {
                    showToast(CommonUtils.isNullOrEmpty(errorMessage) ? getString(R.string.netconnecterror) : errorMessage);
                } else if (!success || CommonUtils.isNullOrEmpty(errorMessage)) {
                    showToast("今天已签到！");
                }
            }

        }.execute();

    }

    /**
     * The MessageType enum is put into the intent as a Serializable extra under the key "type".
     */
    private void openMessages(BonConstants.MessageType type) {

        Intent intent = new Intent(getActivity(), UserMessagesActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);

    }

    /**
     * 刷新数据
     */
    public void refresh() {

        // Unlike loadIfEmpty this reloads even when userInfo is already set; the two tasks are
        // independent and each updates only its own views.
        loadUserInfo();
        loadSignStatus();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tab_mine, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 291 is the request code that onClick uses for both the profile editor and the
        // verification screen; only an OK result reloads user details, and the sign state is not
        // reloaded.
        if (requestCode == 291 && resultCode == Activity.RESULT_OK) {

            // 重新加载最新的用户信息
            loadUserInfo();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userService = new UserService(getActivity());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 顶部
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText("我的");

        avatarView = (ImageView) view.findViewById(R.id.iv_user_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_user_name);
        companyView = (TextView) view.findViewById(R.id.tv_user_company);
        positionView = (TextView) view.findViewById(R.id.tv_user_position);
        pointView = (TextView) view.findViewById(R.id.tv_user_point);
        signView = (TextView) view.findViewById(R.id.tv_sign);
        label1View = (TextView) view.findViewById(R.id.tv_user_label1);
        label2View = (TextView) view.findViewById(R.id.tv_user_label2);
        label3View = (TextView) view.findViewById(R.id.tv_user_label3);
        label4View = (TextView) view.findViewById(R.id.tv_user_label4);

        View userInfoLayout = view.findViewById(R.id.layout_user_info);
        View myStreamLayout = view.findViewById(R.id.layout_my_stream);
        View favoriteLayout = view.findViewById(R.id.layout_favorite);
        View mayMeLayout = view.findViewById(R.id.layout_about_me);
        View feedBackLayout = view.findViewById(R.id.layout_feed_back);
        View settingLayout = view.findViewById(R.id.layout_setting);

        approveNumView = (TextView) view.findViewById(R.id.tv_approve_num);
        sendResourceNumView = (TextView) view.findViewById(R.id.tv_send_resource_num);
        answerQuestionNumView = (TextView) view.findViewById(R.id.tv_answer_question_num);
        resourceZanNumView = (TextView) view.findViewById(R.id.tv_resouce_zan_num);

        // Every registered view routes to onClick, which dispatches by view id; tv_user_company is
        // registered not here but in showUserInfo, only for linked companies.
        signView.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        myStreamLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        mayMeLayout.setOnClickListener(this);
        feedBackLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        view.findViewById(R.id.layout_head_view).setOnClickListener(this);
        view.findViewById(R.id.layout_label_view).setOnClickListener(this);

        // 认证入口
        view.findViewById(R.id.layout_match_approve).setOnClickListener(this);

        approveTipView = (TextView) view.findViewById(R.id.tv_approve_tip);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // Profile row, header and labels all open the editor for a result, so onActivityResult can
        // reload the details after an edit.
        case R.id.layout_user_info:
        case R.id.layout_head_view:
        case R.id.layout_label_view:

            // 打开用户信息编辑页
            startActivityForResult(new Intent(getActivity(), UserInfoEditActivity.class), 291);
            break;
        case R.id.tv_sign:

            // 签到积分
            if (!signedToday) {
                // signedToday only skips the call; signIn itself checks needsRefresh() again
                // before granting points.
                signIn();
            }
            break;
        case R.id.layout_my_stream:

            // 我的全部分享
            startActivity(new Intent(getActivity(), MyForwardActivity.class));

            break;
        case R.id.layout_favorite:

            // 收藏列表
            Intent intent = new Intent(getActivity(), PCUserResourceActivity.class);
            // The operation type travels as its ordinal int, so the receiving screen has to map
            // the number back using the same enum order.
            intent.putExtra("opType", BonConstants.OperationType.FAVORITE.ordinal());
            startActivity(intent);
            break;
        case R.id.layout_about_me:

            // 查看评论消息
            openMessages(BonConstants.MessageType.COMMENT);

            break;
        case R.id.layout_feed_back:
            startActivity(new Intent(getActivity(), FeedBackActivity.class));
            break;
        case R.id.layout_setting:
            startActivity(new Intent(getActivity(), SettingActivity.class));
            break;
        case R.id.layout_match_approve:

            // The verification screen opens only when the config flag allows it and userInfo is
            // loaded; in every other case, including a profile that has not loaded yet, the
            // version-closed toast is shown. The break inside the if keeps the toast from
            // following a launch.
            if (ConfigInfoPrefs.getInstance(getActivity()).isOpenAuth() && userInfo != null) {

                Intent approveIntent = new Intent(getActivity(), UserApproveActivity.class);
                approveIntent.putExtra("type", true);
                approveIntent.putExtra("status", userInfo.getAuth());
                approveIntent.putExtra("userId", userInfo.getUserId());
                startActivityForResult(approveIntent, 291);
                break;
            }

            showToast("该版本认证功能已关闭，请升级新版本");
            break;
        // Reachable only after showUserInfo registered this view for a linked company, so userInfo
        // is non-null here.
        case R.id.tv_user_company:

            // 打开公司详情页
            AppUiHelper.openFactoryDetail(getActivity(), userInfo.isCompanyVIP(), userInfo.getMallType(),
                    userInfo.getCompanyId(), userInfo.getUserType());

            break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause, so start and end refer to one
        // page.
        StatService.onPageStart(getActivity(), "TabMineFragment");

        loadIfEmpty();
    }

    @Override
    public void onPause() {
        super.onPause();

        // 增加百度统计
        StatService.onPageEnd(getActivity(), "TabMineFragment");
    }

}
