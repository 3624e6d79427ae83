/*
 * Shows a three-page invite picker in a ViewPager, one InviteAnswerFragment per page for the
 * friend, approve and label invite types, with a row of tabs kept in step with the pager. onCreate
 * reads the categories and the append flag from the intent before initViews runs, because
 * initViews hands both values to each page. The chosen users live in the application-wide pending
 * and selected lists. The title shows the pending count out of 10. Confirming returns result 8225,
 * and back or cancel clears both lists before closing.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.adapter.BaseFragmentPagerAdapter;
import com.gallelio.slidingmenu.ui.fragment.BaseFragment;
import com.gallelio.slidingmenu.ui.fragment.InviteAnswerFragment;
import com.gallelio.slidingmenu.ui.vo.QuestionCategoryVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * InviteAnswer activity
 */
public class InviteAnswerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Tab labels for pages 0, 1 and 2. A click moves the pager to that page, and onPageSelected
     * then restyles the tabs.
     */
    private TextView friendTab;
    private TextView approveTab;
    private TextView labelTab;
    private ViewPager viewPager;
    private Button rightButton;
    private TextView titleView;

    /**
     * Categories from the questionCategory extra, given only to the approve and label pages. The
     * value is null if the intent has no such extra.
     */
    private List<QuestionCategoryVO> questionCategories;
    /**
     * Pages in pager order. A page's position in this list is the index that onPageSelected uses
     * and that makeFragmentTag turns into a tag.
     */
    private List<BaseFragment> fragments;
    private BaseFragmentPagerAdapter pagerAdapter;
    /**
     * Read from the isAppendInvite extra, with false as the default, and passed unchanged to every
     * page.
     */
    private boolean appendInvite;

    /**
     * Init views
     */
    @SuppressWarnings("unchecked")
    private void initViews(Bundle savedInstanceState) {
        titleView = (TextView) findViewById(R.id.tv_title);
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setText("确定");
        this.friendTab = (TextView) findViewById(R.id.tv_invite_friend);
        friendTab.setOnClickListener(this);
        this.approveTab = (TextView) findViewById(R.id.tv_invite_approve);
        approveTab.setOnClickListener(this);
        this.labelTab = (TextView) findViewById(R.id.tv_invite_label);
        labelTab.setOnClickListener(this);

        // On a first start the three pages are created here. When the activity is recreated, the
        // instances that the fragment manager restored are fetched instead, and the invite type
        // and categories from this activity's intent are set on them again.
        this.fragments = new ArrayList<BaseFragment>();
        if (savedInstanceState == null) {
            // 创建对应的Fragment
            InviteAnswerFragment fragment = new InviteAnswerFragment();
            fragment.setInviteType(BonConstants.InviteType.FRIEND, appendInvite);
            fragments.add(fragment);

            fragment = new InviteAnswerFragment();
            fragment.setInviteType(BonConstants.InviteType.APPROVE, appendInvite);
            fragment.setCategories(questionCategories);
            fragments.add(fragment);

            fragment = new InviteAnswerFragment();
            fragment.setInviteType(BonConstants.InviteType.LABEL, appendInvite);
            fragment.setCategories(questionCategories);
            fragments.add(fragment);
        } else {
            // 重用Fragment
            InviteAnswerFragment fragment = (InviteAnswerFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentTag(0));
            fragment.setInviteType(BonConstants.InviteType.FRIEND, appendInvite);
            fragments.add(fragment);

            fragment = (InviteAnswerFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentTag(1));
            fragment.setInviteType(BonConstants.InviteType.APPROVE, appendInvite);
            fragment.setCategories(questionCategories);
            fragments.add(fragment);

            fragment = (InviteAnswerFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentTag(2));
            fragment.setInviteType(BonConstants.InviteType.LABEL, appendInvite);
            fragment.setCategories(questionCategories);
            fragments.add(fragment);
        }

        findViewById(R.id.layout_to_search).setOnClickListener(this);
        this.viewPager = (ViewPager) findViewById(R.id.vp_tab_main);
        viewPager.setOnPageChangeListener(this);

        // A limit of 3 with only three pages keeps every page within range of the current one, so
        // swiping between tabs does not tear down any page.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        this.pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        // Shows the pending-user count out of 10, for example "(4/10)" when four users are
        // pending. refreshTitle writes the same text later.
        titleView.setText("邀请回答(" + GallelioApplication.getInstance().getPendingUsers().size() + "/10)");
    }

    /**
     * make fragment tag
     * 
     * @param index
     * @return
     */
    private String makeFragmentTag(int index) {
        // Builds "android:switcher:<pager id>:<index>", the tag form that the support
        // FragmentPagerAdapter gives its pages. For index 2 this is "android:switcher:" plus the
        // vp_tab_main id plus ":2".
        return "android:switcher:" + R.id.vp_tab_main + ":" + index;
    }

    /**
     * Update tab's style when switch fragment
     * 
     * @param index
     *            index
     */
    private void updateTabStyle(int index) {
        // All three tabs are first reset to the grey normal look, and only the tab at index is
        // then highlighted in orange. An index outside 0 to 2 leaves all three grey.
        friendTab.setTextColor(Color.parseColor("#888888"));
        friendTab.setBackgroundResource(R.drawable.tab_question_user_nomal);
        approveTab.setTextColor(Color.parseColor("#888888"));
        approveTab.setBackgroundResource(R.drawable.tab_question_user_nomal);
        labelTab.setTextColor(Color.parseColor("#888888"));
        labelTab.setBackgroundResource(R.drawable.tab_question_user_nomal);
        switch (index) {
        case 0:
            friendTab.setTextColor(Color.parseColor("#ff6600"));
            friendTab.setBackgroundResource(R.drawable.tab_question_user_select);
            break;

        case 1:
            approveTab.setTextColor(Color.parseColor("#ff6600"));
            approveTab.setBackgroundResource(R.drawable.tab_question_user_select);
            break;
        case 2:
            labelTab.setTextColor(Color.parseColor("#ff6600"));
            labelTab.setBackgroundResource(R.drawable.tab_question_user_select);
            break;
        }
    }

    /**
     * Cancel invite when finished
     */
    private void cancelInvite() {
        // Clears both application-wide lists, which drops every pick made on this screen, then
        // closes it. No result is set here.
        GallelioApplication.getInstance().getPendingUsers().clear();
        GallelioApplication.getInstance().getSelectedUsers().clear();
        finish();
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * (non-Javadoc)
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {
        // Restyles the tabs, then asks the page now shown to refresh its list. position can index
        // fragments directly because the adapter was given this same list.
        this.updateTabStyle(position);
        InviteAnswerFragment currentFragment = (InviteAnswerFragment) this.fragments.get(position);
        currentFragment.refreshList();
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * refresh title
     */
    public void refreshTitle() {
        // Same text as the one set in initViews, so the count out of 10 can be updated after the
        // initial setup.
        titleView.setText("邀请回答(" + GallelioApplication.getInstance().getPendingUsers().size() + "/10)");
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, whatever the request. A result of 8225 from any
        // activity started here, including the search screen started with request 0, is passed up
        // unchanged, clears both user lists and closes this screen.
        switch (resultCode) {
        case 8225:
            setResult(8225);
            GallelioApplication.getInstance().getPendingUsers().clear();
            GallelioApplication.getInstance().getSelectedUsers().clear();
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Confirm calls refreshUsers and clears only the selected list. The pending list is kept,
        // unlike in cancelInvite, and result 8225 goes back to the caller.
        case R.id.btn_right:
            GallelioApplication.getInstance().refreshUsers();
            GallelioApplication.getInstance().getSelectedUsers().clear();
            setResult(8225);
            finish();
            break;

        case R.id.iv_back:
            cancelInvite();
            break;
        case R.id.layout_to_search:
            startActivityForResult(new Intent(this, SearchUserActivity.class), 0);
            break;
        case R.id.tv_invite_friend:
            viewPager.setCurrentItem(0);
            break;
        case R.id.tv_invite_approve:
            viewPager.setCurrentItem(1);
            break;
        case R.id.tv_invite_label:
            viewPager.setCurrentItem(2);
            break;

        default:
            break;
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_answer);
        // Unchecked cast of the serialized extra. A missing extra gives null.
        questionCategories = (List<QuestionCategoryVO>) getIntent().getSerializableExtra("questionCategory");
        appendInvite = getIntent().getBooleanExtra("isAppendInvite", false);
        initViews(savedInstanceState);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentActivity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after cancelInvite, so the default back handling does not also run.
        // Every other key goes to the superclass.
        boolean flag = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            cancelInvite();
            flag = true;
            break;
        }
        return flag ? flag : super.onKeyDown(keyCode, event);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Baidu Mobile Stats page tracking, paired with the onResume call below.
        StatService.onPause(this);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
