/*
 * Shows a news item's comments as an expandable list with every group kept open: each top-level
 * comment is a group and its replies are its children. The comments, forward id, news id and sort
 * type come from setNewsInfo or setComments, and onLoadMore appends further pages. The adapter's
 * callbacks drive a copy/delete menu, launch a reply editor for a result, or open a user's
 * profile. onActivityResult may add a returned reply under the group remembered from the last
 * reply click. Deletions change the local list first and call the comment service afterwards on a
 * background thread.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.CommentService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.activity.CommentInputToolActivity;
import com.gallelio.slidingmenu.ui.activity.NewsDetailActivity;
import com.gallelio.slidingmenu.ui.activity.ProfileFriendActivity;
import com.gallelio.slidingmenu.ui.adapter.CommentAdapter;
import com.gallelio.slidingmenu.ui.component.DragExpandableListView;
import com.gallelio.slidingmenu.ui.vo.CommentaryVO;
import com.velrilin.main.R;

import java.util.List;

public class NewsCommentFragment extends BaseFragment implements DragExpandableListView.OnRefreshListener {

    private DragExpandableListView listView;
    private TextView emptyView;

    private List<CommentaryVO> comments;
    private CommentAdapter adapter;

    private CommentService commentService;
    private UserService userService;
    private String currentUid;
    private String newsId;
    private String forwardId;
    private String sortType;
    private String selectedUid;
    private CommentaryVO selectedComment;
    private CommentaryVO replyComment;
    /**
     * Group of the last reply click; onActivityResult appends a returned reply to this group, so
     * it must still point at the same comment when the result arrives.
     */
    private int groupPosition;

    private void initViews(View view) {
        emptyView = (TextView) view.findViewById(R.id.tv_no_comment);
        listView = (DragExpandableListView) view.findViewById(R.id.lv_common_item);
        listView.setPullType(DragExpandableListView.ListViewPullType.LV_ONLY_LOAD_MORE);
        listView.setOnRefreshListener(this);
        // On ACTION_DOWN this hides the keyboard and returns true, so that down event is consumed
        // by this listener; other actions return false.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean bool = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                    bool = true;
                }
                return bool;
            }
        });
        // Returning true consumes group clicks, so a tap cannot collapse a group; together with
        // expandGroup in refreshList, every group stays open.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return true;
            }
        });

        // Sets the initial footer from the preset list: 12 comments remove the footer, 20 or more
        // keep load more, and an empty or null list removes it.
        if (!CommonUtils.isListEmpty(comments)) {
            if (comments.size() < 20) {
                listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
            } else {
                listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_NORMAL);
            }
        } else {
            listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
        }

    }

    /**
     * Here type 0 means a top-level comment and 1 means a reply; the positions are captured now
     * and used later by deleteComment. Delete is offered only when the comment's uid equals
     * currentUid.
     */
    private void showCommentMenu(final CommentaryVO comment, final int type, final int groupPos,
                                 final int childPos) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity(), 3);
        String[] items = null;
        if (currentUid.equals(comment.getUid())) {
            items = new String[]{"复制", "删除"};
        } else {
            items = new String[]{"复制"};
        }
        dlg.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index maps to the items array, so case 1 (delete) can only occur when the
                // author's two-item menu was shown.
                switch (which) {
                    case 0:
                        // copy
                        if (comment != null) {
                            if (CommonUtils.copyToClipboard(getActivity(), comment.getComment())) {
                                showToast(getString(R.string.copy_success));
                            }
                        }
                        break;

                    case 1:
                        // delete
                        deleteComment(comment.getCommentId(), type, groupPos, childPos);
                        break;
                    default:
                        break;
                }
            }
        });
        dlg.show();
    }

    /**
     * Must run after initViews, since it uses emptyView and listView; onResume calls it each time.
     * On an empty list the adapter is dropped, so the next non-empty call builds a new one.
     */
    public void refreshList() {
        if (!CommonUtils.isListEmpty(comments)) {
            emptyView.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new CommentAdapter(getActivity());
                adapter.setComments(comments, currentUid);
                listView.setAdapter(adapter);
            } else {
                adapter.setComments(comments, currentUid);
                adapter.notifyDataSetChanged();
            }

            // The listener is set again on every refresh, replacing the old one, so its callbacks
            // always index into the current comments list.
            adapter.setCommentActionListener(new CommentAdapter.OnCommentActionListener() {

                @Override
                public void onGroupLongClick(int groupPosition) {
                    showCommentMenu(comments.get(groupPosition), 0, groupPosition, 0);
                }

                @Override
                public void onReplyClick(int groupPosition, int childPosition) {
                    // The group is remembered for onActivityResult. A childPosition of -1 means
                    // the group's own comment is being answered rather than one of its replies.
                    NewsCommentFragment.this.groupPosition = groupPosition;
                    if (childPosition != -1) {
                        selectedComment = comments.get(groupPosition).getChildCommentList()
                                .get(childPosition);
                    } else {
                        selectedComment = comments.get(groupPosition);
                    }
                    // The reply editor opens here only when loginIM() returns true; result case
                    // 8242 in onActivityResult also calls replyTo with the stored selectedComment.
                    if (userService.loginIM()) {
                        replyTo(selectedComment);
                    }
                }

                @Override
                public void onAvatarClick(int groupPosition) {
                    String uid = comments.get(groupPosition).getUid();
                    // Taps on the current user's own avatar do nothing. selectedUid is kept so
                    // result case 8225 can open the same profile later.
                    if (!uid.equals(userService.getMaster().getUserId())) {
                        selectedUid = uid;
                        if (userService.loginIM()
                                && AppUiHelper.checkUserInfoComplete(getActivity())) {
                            Intent intent = new Intent(getActivity(), ProfileFriendActivity.class);
                            intent.putExtra("uid", selectedUid);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onChildLongClick(int groupPosition, int childPosition) {
                    CommentaryVO vo = comments.get(groupPosition).getChildCommentList()
                            .get(childPosition);
                    showCommentMenu(vo, 1, groupPosition, childPosition);
                }

            });
            // Every group is expanded after each rebind, because the click handler above gives the
            // user no way to expand them.
            for (int i = 0; i < comments.size(); i++) {
                listView.expandGroup(i);
            }
            listView.setGroupIndicator(null);
        } else {
            adapter = null;
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.online_news_comment_list, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode; case 14110602 reads extras from data, so
        // it needs a non-null intent.
        switch (resultCode) {
            case 8225:
                Intent intent = new Intent(getActivity(), ProfileFriendActivity.class);
                intent.putExtra("uid", selectedUid);
                startActivity(intent);
                break;
            case 8242:
                // Reloads currentUid from userService before rebuilding, so the adapter's author
                // checks and replyTo use the value it now reports.
                currentUid = userService.getMaster().getUserId();
                refreshList();
                replyTo(selectedComment);
                break;
            case 14110602:
                boolean isReply = data.getBooleanExtra("isReply", false);
                if (isReply) {
                    replyComment = (CommentaryVO) data
                            .getSerializableExtra("commentaryVO");
                    if (replyComment != null) {
                        // The reply goes under the group saved by the last onReplyClick; nothing
                        // is sent to the server from here.
                        comments.get(groupPosition).getChildCommentList().add(replyComment);
                        refreshList();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = new UserService(getActivity());
        commentService = new CommentService(getActivity());
        currentUid = userService.getMaster().getUserId();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Does nothing for the current user's own comment. Otherwise it starts the editor with request
     * code 0, and the outcome comes back through onActivityResult.
     */
    public void replyTo(CommentaryVO comment) {
        if (!currentUid.equals(comment.getUid())) {
            Intent intent = new Intent(getActivity(), CommentInputToolActivity.class);
            intent.putExtra("forwardId", forwardId);
            intent.putExtra("commentId", comment.getCommentId());
            intent.putExtra("hint", "回复:" + comment.getName());
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Removes the comment locally and refreshes before the server call; a failed call does not put
     * it back. Type 0 calls deleteComment, type 1 calls hideComment.
     */
    public void deleteComment(final String commentId, final int type, int groupPos, int childPos) {
        if (type == 0) {
            // Removing by index shifts later positions, so the positions captured when the menu
            // opened must still match the list.
            comments.remove(groupPos);
        } else if (type == 1) {
            comments.get(groupPos).getChildCommentList().remove(childPos);
        }
        refreshList();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // An empty commentId skips the server call but still returns true, so the
                    // success toast is shown.
                    if (!CommonUtils.isNullOrEmpty(commentId)) {
                        if (type == 0) {
                            commentService.deleteComment(commentId, forwardId);
                        } else {
                            commentService.hideComment(commentId, forwardId);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    // Only deleting a top-level comment decrements the host's count, and only when
                    // the host is a NewsDetailActivity.
                    if (type == 0) {
                        if (getActivity() instanceof NewsDetailActivity) {
                            ((NewsDetailActivity) getActivity()).decrementCommentCount();
                        }
                    }
                    showToast("删除成功!");
                } else {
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
     * Must be called before onLoadMore or any delete, since both send forwardId; the list is kept
     * by reference and not copied here.
     */
    public void setNewsInfo(String forwardId, String newsId, String sortType,
                            List<CommentaryVO> list) {
        this.forwardId = forwardId;
        this.newsId = newsId;
        this.sortType = sortType;
        comments = list;
    }

    /**
     * Swaps the list reference only; the screen changes on the next refreshList, for example from
     * onResume.
     */
    public void setComments(List<CommentaryVO> list) {
        comments = list;
    }

    /**
     * Does nothing, because initViews configures the list for load more only.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Pages by the last comment's date time together with the current count as an offset; on
        // an empty list the lookup throws inside the try and is reported as a failure.
        new AsyncTask<Void, Void, Boolean>() {

            List<CommentaryVO> moreComments;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    moreComments = commentService.loadCommentsOrCache(forwardId,
                            comments.get(comments.size() - 1).getDateTime(), newsId,
                            comments.size(), sortType);
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    if (!CommonUtils.isListEmpty(moreComments)) {
                        comments.addAll(moreComments);
                        // A short page ends paging: 7 new comments remove the footer, while a full
                        // page of 20 keeps load more.
                        if (moreComments.size() < 20) {
                            // remove the load more
                            listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
                        } else {
                            listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_NORMAL);
                        }
                    } else {
                        listView.setLoadMoreState(DragExpandableListView.LoadMoreState.LV_REMOVE);
                    }
                    // refreshList does not change the footer, so the state set above survives the
                    // rebind.
                    refreshList();
                } else {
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
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), "NewsCommentFragment");
        // Rebuilds the list on every resume, so comments changed by setComments or setNewsInfo
        // appear when the page returns.
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "NewsCommentFragment");
    }
}
