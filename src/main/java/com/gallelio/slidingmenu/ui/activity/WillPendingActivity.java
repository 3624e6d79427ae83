/*
 * Shows the pending items fetched by MessageService and lets the user accept or refuse each one.
 * onCreate requires a successful IM login, then loads the list on a background AsyncTask whose
 * result replaces pendingEvents and shows the list, an empty notice or an error panel. Adapter
 * callbacks choose one of several action tasks by whether the item carries a request and whether
 * its event is JOIN, and each action task reloads the list when it finishes. Refusing a request
 * goes through InputToolActivity with request code 123; the request id waits in pendingRequestId
 * until the typed reason returns in onActivityResult.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.ConfigInfoPrefs;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.service.GroupService;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.adapter.GroupRequestAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.GroupNoticeVO;
import com.velrilin.main.R;

import java.util.List;

public class WillPendingActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private MessageService pendingListService;
    private FriendService groupRequestService;
    private GroupService groupEventService;
    /**
     * Backs the adapter and every position lookup in the click handlers; null until the first
     * successful load and replaced only in loadPendingEvents' onPostExecute.
     */
    private List<GroupNoticeVO> pendingEvents;
    // titlebar
    private TextView titleView;
    private ImageView backView;
    private Button rightButton;
    /**
     * Created lazily by showEventList the first time a non-empty list arrives, then reused for
     * later loads.
     */
    private GroupRequestAdapter eventAdapter;
    // list
    private DragListView listView;

    // loading
    private View loadingLayout;
    /**
     * Cast from the loading image's background in initViews, so that background must be an
     * AnimationDrawable or the cast throws.
     */
    private AnimationDrawable loadingAnimation;

    /**
     * The same panel serves both the load error (with refresh button) and the empty state (refresh
     * button hidden).
     */
    private View errorLayout;
    private TextView descriptionView;
    private Button refreshButton;
    /**
     * Set by onRefuse or onTipClick just before the input screen opens, and read by
     * submitRefuseReason when the reason returns; a second refuse before then overwrites it.
     */
    private String pendingRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.will_pending_main);
        pendingListService = new MessageService(this);
        groupRequestService = new FriendService(this);
        groupEventService = new GroupService(this);
        // On a failed login the page leaves before initViews runs, so the return is what keeps the
        // view setup and the first load from running on a finishing activity.
        boolean canProceed = new UserService(this).loginIM();
        if (!canProceed) {
            goHome();
            finish();
            return;
        }
        initViews();
        // The loading panel shown here stays up until the load task's onPostExecute calls
        // hideLoading.
        showLoading();
        loadPendingEvents();
        // 将待处理消息数置0
        ConfigInfoPrefs.getInstance(this).setTodoMsgNum(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 matches the request code passed by openRefuseInput; a cancelled input, any other
        // result code, or null data sends nothing and leaves pendingRequestId as it was.
        if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            String content = data.getStringExtra("content");
            submitRefuseReason(content);
        }

    }

    /**
     * Must run before showLoading has any effect, since showLoading and hideLoading silently do
     * nothing while their views are still null.
     */
    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText("待处理的事项");
        backView = (ImageView) this.findViewById(R.id.iv_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        rightButton = (Button) this.findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundColor(Color.TRANSPARENT);

         rightButton.setText("已处理");
        // others
        listView = (DragListView) this.findViewById(R.id.list);
        // Pulling is disabled, so the list is refreshed only by the refresh button, a new intent,
        // or the reload after each action.
        listView.setPullType(DragListView.ListViewPullType.LV_DISABLE);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        loadingLayout = this.findViewById(R.id.layout_loading);
        ImageView imageView = (ImageView) this
                .findViewById(R.id.iv_loading_in);
        loadingAnimation = (AnimationDrawable) imageView.getBackground();
        errorLayout = this.findViewById(R.id.layout_error);
        descriptionView = (TextView) this.findViewById(R.id.tv_description);
        refreshButton = (Button) this.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
    }

    private void loadPendingEvents() {
        new AsyncTask<Void, Void, Boolean>() {
            // Held on the task so doInBackground never writes pendingEvents off the main thread;
            // the swap happens in onPostExecute on the UI thread.
            private List<GroupNoticeVO> loadedEvents;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // On failure pendingEvents is not replaced, so it keeps the last good
                    // list, and showLoadError relies on that.
                    loadedEvents = pendingListService.getJoinedGroups();
                    return true;
                } catch (Exception e) {
                    // errorMessage is shared by every task here, so the latest failure's message
                    // is the one onPostExecute reads.
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                if (result) {
                    pendingEvents = loadedEvents;
                    showEventList();
                } else {
                    showLoadError(errorMessage);
                }
            }
        }.execute();
    }

    /**
     * Accepts the item's request by its id. Completion reloads the list whether or not the call
     * succeeded, then toasts success, the exception message, or the generic network error when the
     * message is null or empty.
     */
    private void confirmRequest(final GroupNoticeVO event) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    groupRequestService
                            .acceptRequest(event.getRequest().getRequestId());
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Reloading without showLoading leaves the current list visible until the new
                // result replaces it.
                loadPendingEvents();
                if (result) {
                    showShortToast("操作成功");
                } else {
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                    } else {
                        showShortToast(getString(R.string.netconnecterror));
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends the typed reason for the request stored in pendingRequestId; the id is read on the
     * background thread, not when the task is created.
     */
    private void submitRefuseReason(final String reason) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    groupRequestService.respondToRequest(pendingRequestId,
                            reason);
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                loadPendingEvents();
                if (result) {
                    showShortToast("操作成功");
                } else {
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                    } else {
                        showShortToast(getString(R.string.netconnecterror));
                    }
                }
            }
        }.execute();
    }

    /**
     * Run from onRefuse for items without a request. With accept true it calls rejectJoinRequest
     * with the target user id and note; otherwise refuseEvent with the note only. Success shows no
     * toast, only the reload.
     */
    private void replyToGroupEvent(final boolean accept,
            final String userId, final String note) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (accept) {
                        groupEventService.rejectJoinRequest(userId,
                                note);
                    } else {
                        groupEventService.refuseEvent(note);
                    }
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                loadPendingEvents();
                if (!result) {
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                        // Cleared after showing, so a stale message is not reused by a later
                        // toast.
                        errorMessage = null;
                    } else {
                        showShortToast(getString(R.string.netconnecterror));
                    }
                }
            }

        }.execute();
    }

    /**
     * Run from onAgree for items without a request: accept true calls agreeJoin with the user id
     * and note, false calls acceptJoinRequest with the note only. As with replyToGroupEvent, only
     * failures toast.
     */
    private void approveGroupEvent(final boolean accept, final String userId,
            final String note) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (accept) {
                        groupEventService.agreeJoin(userId,
                                note);
                    } else {
                        groupEventService.acceptJoinRequest(note);
                    }
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                loadPendingEvents();
                if (!result) {
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showShortToast(errorMessage);
                        errorMessage = null;
                    } else {
                        showShortToast(getString(R.string.netconnecterror));
                    }
                }
            }
        }.execute();
    }

    /**
     * Falls back to the generic network error text for a null or empty message. The full error
     * panel appears only when there is nothing to show: a first load that fails with pendingEvents
     * still null gets the panel and refresh button, while a failure after a three-item load only
     * toasts and keeps those three items on screen.
     */
    private void showLoadError(String errorText) {
        hideLoading();

        if (CommonUtils.isNullOrEmpty(errorText)) {
            errorText = getString(R.string.netconnecterror);
        }

        if (CommonUtils.isListEmpty(pendingEvents)) {
            errorLayout.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setText("刷新");
            descriptionView.setText(errorText);
            return;
        }

        showShortToast(errorText);
    }

    public void showLoading() {
        if (loadingLayout != null && errorLayout != null
                && loadingAnimation != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();

            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Also hides the error panel, so every load result starts from a blank state that
     * showLoadError or showEmptyState can re-show.
     */
    private void hideLoading() {
        if (loadingLayout != null && errorLayout != null
                && loadingAnimation != null) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();

            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the error panel as an empty notice, hiding the refresh button because an empty list
     * is not an error.
     */
    private void showEmptyState() {
        hideLoading();
        errorLayout.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        descriptionView.setText("暂无待处理事项");
    }

    /**
     * A null or empty list hides the list view and shows the empty notice instead of an empty
     * adapter.
     */
    private void showEventList() {
        if (CommonUtils.isListEmpty(pendingEvents)) {
            listView.setVisibility(View.GONE);
            showEmptyState();
            return;
        }
        listView.setVisibility(View.VISIBLE);
        if (eventAdapter == null) {
            eventAdapter = new GroupRequestAdapter(this);
            eventAdapter.setItems(pendingEvents);
            listView.setAdapter(eventAdapter);
        } else {
            eventAdapter.setItems(pendingEvents);
            eventAdapter.notifyDataSetChanged();
        }
        // The listener is reinstalled on every load. Its callbacks index pendingEvents at click
        // time, which is the same list just handed to the adapter, so positions line up.
        eventAdapter
                .setListener(new GroupRequestAdapter.GroupRequestListener() {
                    @Override
                    public void onAgree(int pos) {
                        GroupNoticeVO event = pendingEvents.get(pos);
                        if (event.getRequest() != null) {
                            confirmRequest(event);
                            return;
                        }
                        // Non-request JOIN items pass the target's user id; any other event passes
                        // an empty user id and only the note.
                        if (event.getEvent() == BonConstants.GroupEvent.JOIN) {
                            approveGroupEvent(true, event.getTarget()
                                    .getUserId(), event.getNote());
                            return;
                        }
                        approveGroupEvent(false, "", event.getNote());
                    }

                    @Override
                    public void onRefuse(int pos) {
                        GroupNoticeVO event = pendingEvents.get(pos);
                        // Refusing a request needs a reason, so the id is saved and the input
                        // screen opened instead of calling the service directly.
                        if (event.getRequest() != null) {
                            pendingRequestId = event.getRequest()
                                    .getRequestId();
                            openRefuseInput();
                            return;
                        }

                        if (event.getEvent() == BonConstants.GroupEvent.JOIN) {
                            replyToGroupEvent(true, event.getTarget()
                                    .getUserId(), event.getNote());
                            return;
                        }
                        replyToGroupEvent(false, "", event.getNote());
                    }

                    @Override
                    public void onTipClick(int pos) {
                        GroupNoticeVO event = pendingEvents.get(pos);
                        if (event.getRequest() != null) {
                            pendingRequestId = event.getRequest().getRequestId();
                            openRefuseInput();
                        }
                    }
                });
    }

    private void openRefuseInput() {
        Intent intent = new Intent(this, InputToolActivity.class);
        intent.putExtra("type",
                InputToolActivity.UpdateType.REFUSE_FRIEND);
        startActivityForResult(intent, 123);
    }

    /**
     * Opens the tab screen first when TabActivity.active is false, then finishes this page in both
     * cases.
     */
    private void leavePage() {
        if (!TabActivity.active) {
            goToTabActivity();
        }
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // Unlike the post-action reloads, a manual refresh shows the loading panel again.
                showLoading();
                loadPendingEvents();
                break;
            case R.id.iv_back:
                leavePage();
                break;
            case R.id.btn_right:
                // The right title button, labelled for handled items, opens FinishPendingActivity
                // without leaving this page.
                Intent intent = new Intent(this, FinishPendingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Only items carrying a request open a profile, with the request object passed under the
        // extra key "user"; other items ignore the click.
        GroupNoticeVO event = pendingEvents.get(pos);
        if (event.getRequest() != null) {
            Intent intent = new Intent(this, RequestUserProfileActivity.class);
            intent.putExtra("user", event.getRequest());
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through leavePage so it behaves like the back icon; returning
        // true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leavePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Statistics are reported in matching pause and resume pairs for this activity.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A re-delivered intent reloads the list and clears the stored pending count just as
        // onCreate does, but skips the login check.
        showLoading();
        loadPendingEvents();
        // 将新的消息数置0
        ConfigInfoPrefs.getInstance(this).setTodoMsgNum(0);
    }

}
