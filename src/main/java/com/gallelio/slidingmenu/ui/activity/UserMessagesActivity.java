/*
 * Shows three message lists (comment, reply, forward) in a ViewPager with matching tab buttons.
 * Page positions 0, 1 and 2 line up with the ordinals of MessageType, and onPageSelected,
 * showCurrentPage and updateTabStyles all depend on that. The requested type comes from the "type"
 * intent extra, both when the activity is created and in onNewIntent. When the "service" extra is
 * set, back goes to the tab activity instead of only finishing.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants.MessageType;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.adapter.UserMessageFragmentPagerAdapter;
import com.gallelio.slidingmenu.ui.fragment.UserMessageFragment;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class UserMessagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public UserService userService;

    private ImageView backButton;
    private TextView titleText;

    private Button commentTab;
    private Button replyTab;
    private Button forwardTab;

    private TextView commentPrompt;
    private TextView replyPrompt;
    private TextView forwardPrompt;

    private ViewPager pager;
    private UserMessageFragmentPagerAdapter pageAdapter;
    private List<UserMessageFragment> fragments;

    /**
     * Tracks the tab in view; onPageSelected sets it from the page position through
     * MessageType.values(), so the enum order must match the page order.
     */
    private MessageType currentType = MessageType.COMMENT;

    /**
     * Set from the "service" intent extra; the back button and back key then go to the tab
     * activity instead of just finishing.
     */
    private boolean fromService;

    private void initViews(Bundle savedInstanceState) {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("与我相关");

        commentTab = (Button) findViewById(R.id.btn_user_messages_tab_comment);
        replyTab = (Button) findViewById(R.id.btn_user_messages_tab_reply);
        forwardTab = (Button) findViewById(R.id.btn_user_messages_tab_forward);
        commentTab.setOnClickListener(this);
        replyTab.setOnClickListener(this);
        forwardTab.setOnClickListener(this);

        commentPrompt = (TextView) findViewById(R.id.tv_main_user_message_comment_prompt);
        replyPrompt = (TextView) findViewById(R.id.tv_main_user_message_reply_prompt);
        forwardPrompt = (TextView) findViewById(R.id.tv_main_user_message_forward_prompt);

        // 标签初始化
        fragments = new ArrayList<UserMessageFragment>();

        // On a fresh start the three fragments are created here. After recreation the fragments
        // restored by the fragment manager are looked up by tag and reused, and their message
        // types are set again.
        if (savedInstanceState == null) {
            UserMessageFragment fragmentComment = new UserMessageFragment();
            fragmentComment.setMessageType(MessageType.COMMENT);
            fragments.add(fragmentComment);

            UserMessageFragment fragmentReply = new UserMessageFragment();
            fragmentReply.setMessageType(MessageType.REPLY);
            fragments.add(fragmentReply);

            UserMessageFragment fragmentForward = new UserMessageFragment();
            fragmentForward.setMessageType(MessageType.FORWORD);
            fragments.add(fragmentForward);
        } else {
            UserMessageFragment fragmentComment = (UserMessageFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(0));
            fragmentComment.setMessageType(MessageType.COMMENT);
            fragments.add(fragmentComment);

            UserMessageFragment fragmentReply = (UserMessageFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(1));
            fragmentReply.setMessageType(MessageType.REPLY);
            fragments.add(fragmentReply);

            UserMessageFragment fragmentForward = (UserMessageFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(2));
            fragmentForward.setMessageType(MessageType.FORWORD);
            fragments.add(fragmentForward);
        }

        pager = (ViewPager) findViewById(R.id.vp_message);
        // A limit equal to the page count (3) keeps every page alive, so no fragment is destroyed
        // when swiping.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setOnPageChangeListener(this);

        pageAdapter = new UserMessageFragmentPagerAdapter(getSupportFragmentManager());
        pageAdapter.setFragments(fragments);
        pager.setAdapter(pageAdapter);
    }

    /**
     * Builds the "android:switcher:<pager id>:<position>" tag under which the restored pager
     * fragments are looked up.
     */
    private String fragmentTag(int position) {
        return "android:switcher:" + R.id.vp_message + ":" + position;
    }

    private void showCurrentPage() {
        // If the pager is already on the requested page, selecting it again would not call
        // onPageSelected, so the fragment is refreshed here directly.
        if (pager.getCurrentItem() == currentType.ordinal()) {
            fragments.get(currentType.ordinal()).refreshIfEmpty();
        } else {
            switch (currentType) {
                case COMMENT:
                    pager.setCurrentItem(0);
                    break;
                case REPLY:
                    pager.setCurrentItem(1);
                    break;
                case FORWORD:
                    pager.setCurrentItem(2);
                    break;
                default:
                    pager.setCurrentItem(0);
            }
        }
    }

    /**
     * All three tabs are reset to the normal style and then one is highlighted; any type other
     * than COMMENT or FORWORD highlights the reply tab.
     */
    private void updateTabStyles() {
        // Recovery current selected tab style.
        commentTab.setBackgroundResource(R.drawable.msg_left_normal);
        commentTab.setTextColor(getResources().getColor(R.color.color_black));
        replyTab.setBackgroundResource(R.drawable.msg_middle_normal);
        replyTab.setTextColor(getResources().getColor(R.color.color_black));
        forwardTab.setBackgroundResource(R.drawable.msg_right_normal);
        forwardTab.setTextColor(getResources().getColor(R.color.color_black));

        // Set current tab
        if (currentType == MessageType.COMMENT) {
            commentTab.setBackgroundResource(R.drawable.msg_left_pressed);
            commentTab.setTextColor(getResources().getColor(R.color.color_white));
        } else if (currentType == MessageType.FORWORD) {
            forwardTab.setBackgroundResource(R.drawable.msg_right_pressed);
            forwardTab.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            replyTab.setBackgroundResource(R.drawable.msg_middle_pressed);
            replyTab.setTextColor(getResources().getColor(R.color.color_white));
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    // Pager Listener
    @Override
    public void onPageSelected(int position) {
        // Every page change updates currentType, the tab styles, and asks the page's fragment to
        // refresh if it is empty.
        currentType = MessageType.values()[position];
        updateTabStyles();
        fragments.get(position).refreshIfEmpty();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Hides only the prompt of the tab currently in view.
     */
    public void hidePrompt() {
        switch (currentType) {
            case COMMENT:
                commentPrompt.setVisibility(View.GONE);
                break;
            case REPLY:
                replyPrompt.setVisibility(View.GONE);
                break;
            case FORWORD:
                forwardPrompt.setVisibility(View.GONE);
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if(fromService){
                    goToTabActivity();
                }else {
                    finish();
                }
                break;
            case R.id.btn_user_messages_tab_comment:
                // Tab clicks only move the pager; the tab styles and currentType follow through
                // onPageSelected.
                pager.setCurrentItem(0);
                break;
            case R.id.btn_user_messages_tab_reply:
                pager.setCurrentItem(1);
                break;
            case R.id.btn_user_messages_tab_forward:
                pager.setCurrentItem(2);
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_messages);
        userService = new UserService(this);
        fromService = this.getIntent().getBooleanExtra("service", false);
        // initViews runs before currentType is read from the intent; the page switch itself is
        // posted 500 ms later on a new Handler.
        initViews(savedInstanceState);
        //initialize selected tab
        currentType = (MessageType) this.getIntent().getSerializableExtra(
                "type");
        // Show page in the delayed time.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showCurrentPage();
            }
        }, 500);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After goToTabActivity or finish, the key event still goes on to the base class.
            if(fromService){
                goToTabActivity();
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance switches to the type named in the new intent at once, with no delay.
        currentType = (MessageType) intent.getSerializableExtra("type");
        showCurrentPage();
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
