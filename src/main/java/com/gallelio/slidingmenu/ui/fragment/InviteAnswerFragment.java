/*
 * Shows a paged list of users to choose for an invitation, loaded from the friend service or the
 * question service depending on the invite type. loadFirstPage fetches offset 0 on a background
 * thread, and onLoadMore appends the next page at offset users.size(). Both pass their results to
 * refreshList, which either starts loading when the list is empty or binds the adapter and sets
 * the load-more footer. Each tap toggles the user in the application-wide pending list, which is
 * capped at 10, and then asks the host InviteAnswerActivity to refresh its title. setInviteType,
 * and setCategories for APPROVE and LABEL, must be called before onViewCreated; only FRIEND loads
 * automatically there.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.FriendService;
import com.gallelio.slidingmenu.service.QuestionService;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.activity.InviteAnswerActivity;
import com.gallelio.slidingmenu.ui.adapter.InviteAnswerAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.QuestionCategoryVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.List;

public class InviteAnswerFragment extends BaseFragment implements View.OnClickListener, DragListView.OnRefreshListener {

    private List<UserVO> users;
    private BonConstants.InviteType inviteType;
    private List<QuestionCategoryVO> categories;

    private Button refreshButton;
    private DragListView listView;
    private View loadingView;
    private AnimationDrawable loadingAnimation;
    private View errorView;

    private InviteAnswerAdapter adapter;

    private QuestionService questionService;
    private FriendService friendService;

    private boolean isAnonymous;
    /**
     * Serves as both the request size and the end test in refreshList: a total that is a whole
     * multiple of 20 means another page may still exist.
     */
    private final int pageSize = 20;

    /**
     * Replaces users with a fresh first page at offset 0, so the result is a new list rather than
     * an appended one; an unmatched type leaves users untouched but still reports success.
     */
    private void loadFirstPage() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                try {

                    switch (inviteType) {
                        case FRIEND:
                            users = friendService.loadFriendsPage(pageSize, 0);
                            break;
                        case APPROVE:
                            users = questionService.getQuestionsByCategories(categories,
                                    pageSize, 0);
                            break;
                        case LABEL:
                            users = questionService.getMyQuestionsByCategories(categories,
                                    pageSize, 0);
                            break;

                        default:
                            break;
                    }
                    return true;
                } catch (Exception e) {
                    // This is written on the worker thread and read in onPostExecute on the main
                    // thread, where it is shown once and cleared.
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // hideLoading also hides the list and the error view, so each branch below must
                // make one of them visible again.
                hideLoading();
                if (success) {
                    listView.onRefreshComplete();
                    if (!CommonUtils.isListEmpty(users)) {
                        // With a non-empty list, refreshList takes its binding branch. Calling it
                        // on an empty list would start another load, which is why the empty case
                        // shows the error view instead.
                        refreshList();
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showToast(errorMessage);
                        errorMessage = null;
                    } else
                        showToast(getString(R.string.netconnecterror));
                }
            }

        }.execute();
    }

    /**
     * Returns without change if the views from onViewCreated are not there yet. It also toggles
     * nothing when the loading image had no background, because loadingAnimation is then null.
     */
    private void showLoading() {

        if (errorView == null || listView == null || loadingView == null)
            return;
        if (loadingAnimation != null) {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    /**
     * Uses the same guards as showLoading, but hides all three views, so the caller decides what
     * becomes visible next.
     */
    private void hideLoading() {

        if (errorView == null || listView == null || loadingView == null)
            return;
        if (loadingAnimation != null) {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
    }

    private void setLastRefreshText() {
        if (listView != null) {
            listView.setLastRefreshTime("上次刷新 : "
                    + CommonUtils.formatTimestamp(System.currentTimeMillis(), false));
        }
    }

    /**
     * Matches on userId rather than object identity, so a UserVO from a newly loaded page still
     * counts as selected if an earlier copy is pending.
     */
    private boolean isSelected(UserVO user) {
        List<UserVO> selectedUsers = GallelioApplication.getInstance().getPendingUsers();
        boolean exist = false;
        for (UserVO tempUser : selectedUsers) {
            if (tempUser.getUserId().equals(user.getUserId())) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Works in two modes. With no users it shows the spinner and loads page one. Otherwise it
     * shows the list, sets the footer, and rebinds the adapter to the same users list.
     */
    public void refreshList() {
        if (CommonUtils.isListEmpty(users)) {
            showLoading();
            setLastRefreshText();
            loadFirstPage();
        } else {
            listView.setVisibility(View.VISIBLE);
            if (CommonUtils.isListEmpty(users)) {
                listView.setLoadMoreState(DragListView.LoadMoreState.LV_REMOVE);
            } else if (users.size() % pageSize == 0) {
                listView.setLoadMoreState(DragListView.LoadMoreState.LV_NORMAL);
            } else {
                listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
            }
            // The adapter is created once and reused; later calls pass the same users list again
            // and notify it of the change.
            if (adapter == null) {
                adapter = new InviteAnswerAdapter(getActivity());
                adapter.setData(users, inviteType, isAnonymous);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(users, inviteType, isAnonymous);
                adapter.notifyDataSetChanged();
            }
            // The listener is set again on every refresh and replaces the previous one; it toggles
            // the tapped user in the shared pending list.
            adapter.setOnInviteClickListener(new InviteAnswerAdapter.InviteClickListener() {

                @Override
                public void onInviteClick(UserVO user) {
                    if (isSelected(user)) {
                        List<UserVO> selectedUsers = GallelioApplication.getInstance().getPendingUsers();
                        // Drops the pending entry whose userId matches the tapped user.
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            if (selectedUsers.get(i).getUserId().equals(user.getUserId())) {
                                selectedUsers.remove(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Caps the pending list at 10 users. A tap with 10 already chosen shows a
                        // toast and leaves the list unchanged.
                        if (GallelioApplication.getInstance().getPendingUsers().size() < 10) {
                            GallelioApplication.getInstance().getPendingUsers().add(user);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast("\u6700\u591a\u53ea\u80fd\u9009\u62e910\u4e2a\u7528\u6237");
                        }
                    }
                    ((InviteAnswerActivity) getActivity()).refreshTitle();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing a null parent means the layout's root layout_ attributes are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.invite_answer_option, null);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The services are created here so they exist before onViewCreated can trigger the first
        // load for FRIEND.
        questionService = new QuestionService(getActivity());
        friendService = new FriendService(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init the views
        refreshButton = (Button) view.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        loadingView = view.findViewById(R.id.layout_loading_stream);

        // This cast requires the loading image's background to be an AnimationDrawable; any other
        // drawable type throws here.
        loadingAnimation = (AnimationDrawable) view
                .findViewById(R.id.iv_loading_in).getBackground();
        errorView = view.findViewById(R.id.layout_error_stream);

        // init the list view
        listView = (DragListView) view.findViewById(R.id.list);
        listView.setDividerHeight(0);
        listView.setPullType(DragListView.ListViewPullType.LV_ONLY_LOAD_MORE);
        listView.setOnRefreshListener(this);
        // Only FRIEND loads as soon as the view exists. The other types stay empty until
        // refreshList, the refresh button or onRefresh runs.
        if (inviteType == BonConstants.InviteType.FRIEND) {
            refreshList();
        }
    }

    /**
     * Must be called before onViewCreated, which reads inviteType; isAnonymous is passed to the
     * adapter on each rebind.
     */
    public void setInviteType(BonConstants.InviteType type, boolean isAnonymous) {
        inviteType = type;
        this.isAnonymous = isAnonymous;
    }

    /**
     * Passed unchanged to the question service for APPROVE and LABEL; the FRIEND path does not
     * read it.
     */
    public void setCategories(List<QuestionCategoryVO> cates) {
        categories = cates;
    }

    /**
     * Unlike refreshList, this reloads even when users already has data, replacing it with a fresh
     * first page.
     */
    @Override
    public void onRefresh() {
        showLoading();
        loadFirstPage();
    }

    /**
     * Uses users.size() as the offset. For example, with 20 loaded it asks for 20 more starting at
     * 20, so users must already hold the first page.
     */
    @Override
    public void onLoadMore() {

        new AsyncTask<Void, Void, Boolean>() {

            List<UserVO> pageUsers;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    switch (inviteType) {
                        case FRIEND:
                            pageUsers = friendService.loadFriendsPage(pageSize, users.size());
                            break;
                        case APPROVE:

                            pageUsers = questionService.getQuestionsByCategories(categories,
                                    pageSize, users.size());
                            break;
                        case LABEL:
                            pageUsers = questionService.getMyQuestionsByCategories(categories,
                                    pageSize, users.size());
                            break;

                        default:
                            break;
                    }
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    if (!CommonUtils.isListEmpty(pageUsers)) {
                        // Appending to the existing list keeps the adapter's reference valid.
                        // refreshList then sets the footer from the new total, for example 20 + 15
                        // = 35, giving LV_OVER.
                        users.addAll(pageUsers);
                    }
                    refreshList();
                    // An empty page forces LV_OVER. This covers totals that are exact multiples,
                    // such as 40 + 0, which refreshList alone would leave at LV_NORMAL.
                    if (CommonUtils.isListEmpty(pageUsers)) {
                        listView.setLoadMoreState(DragListView.LoadMoreState.LV_OVER);
                    }
                } else {
                    // On failure the list and footer are left as they were, and only a toast is
                    // shown.
                    if (!CommonUtils.isNullOrEmpty(errorMessage)) {
                        showToast(errorMessage);
                        errorMessage = null;
                    } else
                        showToast(getString(R.string.netconnecterror));
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // The refresh button calls refreshList, which reloads only when the list is empty; with
        // data present it just rebinds.
        switch (v.getId()) {
            case R.id.btn_refresh:
                refreshList();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page-time tracking under this name; onPause ends it with the same name, so the
        // two strings must match.
        StatService.onPageStart(getActivity(), "InviteAnswerFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "InviteAnswerFragment");
    }

}
