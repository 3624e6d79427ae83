/*
 * Runs one IM chat screen, either one-to-one with a user or with a group, chosen from intent
 * extras where a gid of -1 means a single chat. onCreate and onNewIntent read the extras.
 * enterConversation registers this activity for JMessageClient events, and loadMessages fills the
 * shared messages list in the background before refreshMessageList hands it to the adapter.
 * Outgoing text, image and voice go through loadUserAndSend, which refreshes targetUser before the
 * matching send method calls sendContent, and incoming events reach onEvent. Both paths end in
 * appendMessage, while the bottom panel, voice mode and drafts are kept in step by onClick, the
 * show and hide helpers, and onPause/onResume.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.audio.AudioPlayer;
import com.gallelio.slidingmenu.audio.AudioRecorder;
import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.DraftType;
import com.gallelio.slidingmenu.common.ImageZoomModel;
import com.gallelio.slidingmenu.service.ConversationService2;
import com.gallelio.slidingmenu.service.DraftService;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.adapter.ChatMessageAdapter;
import com.gallelio.slidingmenu.ui.component.ConfirmDialog;
import com.gallelio.slidingmenu.ui.component.EmojiEditText;
import com.gallelio.slidingmenu.ui.component.VoiceButton;
import com.gallelio.slidingmenu.ui.fragment.SelectEmojiFragment;
import com.gallelio.slidingmenu.ui.fragment.SelectMoreFragment;
import com.gallelio.slidingmenu.ui.vo.ChatMessageVO;
import com.gallelio.slidingmenu.ui.vo.ChatSessionVO;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back, profile, emoji, send, more and voice views that
 * initViews wires, so onClick dispatches on the view id.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True while the voice button replaces the text input row; the iv_voice click flips it, and
     * showBottomPanel forces it back to false.
     */
    private boolean voiceMode = false;

    private TextView titleText;
    private ImageView rightIcon;
    /**
     * Peer user id for single chats, from the userId extra; onEvent compares incoming senders with
     * it, and drafts are keyed by it whenever it is non-empty.
     */
    private String chatUserId;

    private String userName;

    /**
     * Group id from the gid extra, defaulting to -1; every group-or-single branch in this class
     * tests it against -1, so -1 selects the single-chat path.
     */
    private long groupGid;

    private ListView messageList;

    private EmojiEditText messageInput;

    private Button sendButton;
    private View bottomContentLayout;
    private ImageView selectMoreIcon, emojiIcon, voiceToggleIcon;

    private View inputLayout;
    private VoiceButton voiceButton;

    private SelectEmojiFragment emojiFragment;
    private SelectMoreFragment moreFragment;
    private ConversationService2 conversationService;
    private UserService userService;
    /**
     * Stays null until loadMessages finds a stored conversation or sendContent/appendMessage
     * create one; those tasks assign it from their background threads.
     */
    private ChatSessionVO conversation;

    /**
     * Backing list for the adapter: loadMessages replaces it wholesale, appendMessage creates it
     * lazily and adds to its end, and every position passed back by adapter callbacks or menus
     * indexes into it.
     */
    private List<ChatMessageVO> messages;

    private ChatMessageAdapter messageAdapter;

    /**
     * Set true only in onCreate and cleared by refreshMessageList after its first non-empty
     * refresh.
     */
    private boolean initialScroll;
    /**
     * Last picked image or recorded voice file; it is set before loadUserAndSend starts, and
     * sendImageMessage or sendVoiceMessage read it once the user lookup finishes.
     */
    private File mediaFile;
    /**
     * Length passed in by VoiceButton; sendVoiceMessage divides it by 1000 and rounds, so 2600
     * becomes 3.
     */
    private float voiceDuration;

    private Vibrator vibrator;
    /**
     * Time of the last vibration in milliseconds; starting at 0 makes the first matching event
     * always vibrate.
     */
    private long lastVibrateTime = 0;

    /**
     * Peer details filled by loadUserAndSend; the single-chat send methods refuse to send while it
     * is null or not a friend.
     */
    private UserVO targetUser;

    private String groupId;
    private String groupName;

    private View editContentLayout;

    private Handler handler;

    /**
     * Layout params for the edit row: bottomLayoutParams places it above the bottom panel,
     * hiddenLayoutParams pins it to the parent's bottom; each is built once on first use and then
     * reused.
     */
    private RelativeLayout.LayoutParams bottomLayoutParams = null, hiddenLayoutParams = null;
    /**
     * Which page the bottom panel shows; onClick compares it with the panel's visibility so a
     * second tap on the same icon closes the panel instead of reopening it.
     */
    enum BottomPageType {
        HIDDEN, EMOJI, OTHER;
    }
    private BottomPageType bottomPageType = BottomPageType.HIDDEN;
    private DraftService draftService;


    /**
     * Kind of content loadUserAndSend sends once the user lookup succeeds.
     */
    enum SelfContentType {
        TEXT, IMAGE, VOICE;
    }

    /**
     * The IM login check comes before any view setup; when loginIM returns false, the activity
     * goes home and finishes without calling initViews, so the view fields stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);

        chatUserId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");

        // A missing gid extra leaves -1, which the rest of the class treats as a single chat.
        groupGid = getIntent().getLongExtra("gid", -1);
        groupId = getIntent().getStringExtra("groupId");

        groupName = getIntent().getStringExtra("groupName");

        conversationService = new ConversationService2(this);
        userService = new UserService(this);
        draftService = new DraftService(this);

        // Created on the main thread in onCreate, so the 50 ms delayed posts from clicks and
        // touches run there too.
        handler = new Handler();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        if(userService.loginIM()){
            initViews();
            initialScroll = true;
            // enterConversation runs before loadMessages starts, so events arriving during the
            // background load already reach onEvent.
            enterConversation();
            loadMessages();
        }else {
            goHome();
            finish();
        }

    }

    /**
     * Undoes enterConversation: it clears the session id and timestamp on the application
     * instance, leaves the JMessage conversation and stops event delivery to onEvent. It is called
     * only from onDestroy.
     */
    private void releaseConversation() {
        GallelioApplication.getInstance().setSessionId(null);
        GallelioApplication.getInstance().setTimestamp(0);

        JMessageClient.exitConversaion();
        JMessageClient.unRegisterEventReceiver(this);
    }

    /**
     * Reuses this instance for a new chat target. All target fields are overwritten before
     * enterConversation, so the application state and the JMessage conversation switch to the new
     * target; for a single chat the peer is reloaded without sending anything.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        chatUserId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        groupGid = intent.getLongExtra("gid", -1);
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");

        if (groupGid != -1) {
            titleText.setText(groupName);
        } else {
            titleText.setText(userName);
            loadUserAndSend(false, SelfContentType.TEXT);
        }

        // The previous chat's messages are dropped, so they are not shown in the new chat.
        messages = null;
        // The adapter exists only after a non-empty refresh; it is emptied here so the old chat's
        // rows disappear before loadMessages finishes.
        if (messageAdapter != null) {
            messageAdapter.setMessages(new ArrayList<ChatMessageVO>());
            messageAdapter.notifyDataSetChanged();
        }

        enterConversation();
        loadMessages();
    }

    /**
     * Each return from the stopped state enters the conversation again, and for single chats it
     * refreshes targetUser without sending.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        enterConversation();

        if (groupGid == -1) {
            loadUserAndSend(false, SelfContentType.TEXT);
        }
    }

    /**
     * Restores any saved draft into the input each time the screen resumes, pairing with saveDraft
     * in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);

        if (groupGid == -1) {
            loadUserAndSend(false, SelfContentType.TEXT);
        }

        loadDraft();
    }

    /**
     * Back first closes an open bottom panel. Only when the panel is hidden does it clear the
     * application's session state, open TabActivity if that is not active, hide the keyboard and
     * finish.
     */
    private void handleBack(){
        if(bottomContentLayout.getVisibility() == View.VISIBLE){
            hideBottomPanel();
        }else{
            GallelioApplication.getInstance().setSessionId(null);
            GallelioApplication.getInstance().setTimestamp(0);
            if(!TabActivity.active){
                goToTabActivity();
            }
            hideKeyboard();
            ChatActivity.this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // The draft is captured here on every pause, while the input still holds the typed text.
        saveDraft();
    }

    @Override
    protected void onDestroy() {
        // releaseConversation runs before super.onDestroy; the recorder and player singletons are
        // stopped after it, so no recording or playback keeps running once the screen closes.
        releaseConversation();
        vibrator.cancel();
        super.onDestroy();
        AudioRecorder.getInstance().stop();
        AudioPlayer.release();
    }

    /**
     * Receives the JMessageClient message events registered in enterConversation. A single-chat
     * message is appended only when its sender equals chatUserId, and a group message only when
     * its target id parsed as a long equals groupGid; messages for any other chat are ignored
     * here.
     */
    public void onEvent(MessageEvent event) {
        if (event.getMessage().getTargetType() == ConversationType.single) {
            if (chatUserId != null && chatUserId.equals(event.getMessage().getFromID())) {
                appendMessage(event.getMessage());

                // Rate limit for alerts: with the last vibration at time t, a message at t+30000
                // ms is appended silently, while one at t+61000 ms vibrates and moves the mark.
                // The pattern waits 100 ms, vibrates 400, waits 100, vibrates 400, and the repeat
                // index -1 plays it once.
                if(System.currentTimeMillis() - lastVibrateTime > 60 * 1000){
                    lastVibrateTime = System.currentTimeMillis();
                    vibrator.vibrate(new long[]{100,400,100,400},-1);
                }
            }
        } else if (event.getMessage().getTargetType() == ConversationType.group) {
            // Long.parseLong throws NumberFormatException on a non-numeric target id, so the group
            // match assumes numeric ids.
            if (groupGid == Long.parseLong(event.getMessage().getTargetID())) {
                //group chatting
                appendMessage(event.getMessage());
                if(System.currentTimeMillis() - lastVibrateTime > 60 * 1000){
                    lastVibrateTime = System.currentTimeMillis();
                    vibrator.vibrate(new long[]{100,400,100,400},-1);
                }
            }
        }
    }

    /**
     * Sends the input text only when the network is connected. Group chats skip the friend check,
     * while single chats need a loaded targetUser who is a friend, or a toast is shown and nothing
     * is sent. After a send, the draft is deleted under the same key saveDraft and loadDraft use.
     */
    private void sendTextMessage() {
        if (!CommonUtils.isNetworkConnected(this)) {
            showShortToast(getString(R.string.netconnecterror));
        } else {
            if (groupGid != -1) {
                String content = messageInput.getText().toString();
                if (!CommonUtils.isNullOrEmpty(content)) {
                    sendContent(new TextContent(content));
                    draftService.deleteDraft(String.valueOf(groupGid));
                }
            } else {
                if (targetUser == null || !targetUser.isFriend()) {
                    showShortToast("ta现在还不是你的好友");
                    return;
                }

                String content = messageInput.getText().toString();
                if (!CommonUtils.isNullOrEmpty(content)) {
                    sendContent(new TextContent(content));
                    draftService.deleteDraft(chatUserId);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key lets handleBack choose between closing the panel and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 123 (friend profile) and 124 (group profile) close this chat when they return
        // RESULT_OK; 4099 with RESULT_OK hands its data to handleImagePicked. Request 291 from an
        // avatar click has no branch, so its result is ignored.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 124) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 4099 && resultCode == RESULT_OK) {
            handleImagePicked(data);
        }
    }

    /**
     * Expects a list of paths in the data extra. Only the first path is used, and only an existing
     * file is sent as an image through loadUserAndSend; a null intent or an empty list does
     * nothing.
     */
    public void handleImagePicked(Intent data) {
        if (data == null) {
            return;
        }

        List<String> result = (List<String>) data.getSerializableExtra("data");
        if (!CommonUtils.isListEmpty(result)) {
            try {
                mediaFile = new File(result.get(0));
                if (mediaFile != null && mediaFile.exists()) {
                    loadUserAndSend(true, SelfContentType.IMAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.iv_right:
                openProfile();
                break;
            // If the emoji page is already open, this tap closes the panel, refocuses the input,
            // forces the keyboard and restores the emoji icon. Otherwise it hides the keyboard,
            // opens the emoji page in a post delayed by 50 ms, and sets the icon to the keyboard
            // image.
            case R.id.iv_select_emoji:
                if (bottomContentLayout.getVisibility() == View.VISIBLE && bottomPageType == BottomPageType.EMOJI) {
                    restoreEditPanel(true);
                    messageInput.requestFocus();

                    inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
                    emojiIcon.setImageResource(R.drawable.icon_im_select_emoji);
                } else {
                    hideKeyboard();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showBottomPanel(true);
                        }
                    }, 50);

                    emojiIcon.setImageResource(R.drawable.btn_keyboard);
                }

                break;
            case R.id.btn_im_send:
                // Empty input is ignored here and again inside sendTextMessage. Single chats go
                // through loadUserAndSend, so the friend check sees freshly fetched details; group
                // chats send at once.
                if(!CommonUtils.isNullOrEmpty(messageInput.getText().toString())){
                    if (groupGid != -1) {
                        sendTextMessage();
                    } else {
                        loadUserAndSend(true, SelfContentType.TEXT);
                    }
                }
                break;
            case R.id.iv_select_more:
                // Same toggle as the emoji icon: a second tap while the more page is open closes
                // it; otherwise the keyboard hides and the more page opens after 50 ms.
                if (bottomContentLayout.getVisibility() == View.VISIBLE && bottomPageType == BottomPageType.OTHER) {
                    restoreEditPanel(false);
                } else {
                    hideKeyboard();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showBottomPanel(false);
                        }
                    }, 50);
                }

                break;
            case R.id.iv_voice:
                // Leaving voice mode brings back the input row and forces the keyboard. Entering
                // it hides the input row, the keyboard and the bottom panel, so only the voice
                // button remains.
                if (voiceMode) {
                    voiceToggleIcon.setImageResource(R.drawable.btn_voice);
                    inputLayout.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    messageInput.requestFocus();
                    inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
                    voiceMode = false;
                } else {
                    voiceToggleIcon.setImageResource(R.drawable.btn_keyboard);
                    inputLayout.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                    messageInput.requestFocus();
                    hideKeyboard();

                    hideBottomPanel();

                    voiceMode = true;
                }
                break;
        }
    }

    /**
     * Group chats open the group profile with request 124. Single chats open the friend profile
     * with request 123, but only when AppUiHelper.checkUserInfoComplete returns true. Either
     * result can close this chat through onActivityResult.
     */
    private void openProfile() {
        if (groupGid != -1) {

            Intent intent = new Intent(this, GroupProfileAvtivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("gid", groupGid);
            startActivityForResult(intent, 124);
        } else {
            if(AppUiHelper.checkUserInfoComplete(this)){
                Intent intent = new Intent(this, ProfileFriendActivity.class);
                intent.putExtra("uid", chatUserId);
                startActivityForResult(intent, 123);
            }

        }
    }

    /**
     * Finds and wires every view field; it must run before any method that touches them, and
     * onCreate calls it only after the IM login succeeds.
     */
    private void initViews() {
        ImageView leftIcon = (ImageView) findViewById(R.id.iv_back);
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(this);
        // Title and right icon follow the same gid test, and onNewIntent later updates only the
        // title.
        if (groupGid != -1) {
            titleText.setText(groupName);
            rightIcon.setImageResource(R.drawable.icon_chat_group);
        } else {
            titleText.setText(userName);
            rightIcon.setImageResource(R.drawable.icon_chat_single);
        }

        messageList = (ListView) findViewById(R.id.lv_message);

        messageInput = (EmojiEditText) findViewById(R.id.edit_message);
        // ACTION_DOWN is consumed: it focuses the field and forces the keyboard, and only when
        // showSoftInput returns true is the bottom panel hidden 50 ms later. Other actions return
        // false and reach the view's own touch handling.
        messageInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    messageInput.requestFocus();
                    if (inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED)) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                hideBottomPanel();
                            }
                        }, 50);

                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the more icon and the send button so the send button shows only while
                // there is text; clearing the input in sendContent triggers this too.
                if (s.length() > 0) {
                    selectMoreIcon.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    selectMoreIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        selectMoreIcon = (ImageView) findViewById(R.id.iv_select_more);
        selectMoreIcon.setOnClickListener(this);

        sendButton = (Button)findViewById(R.id.btn_im_send);
        sendButton.setOnClickListener(this);

        emojiIcon = (ImageView) findViewById(R.id.iv_select_emoji);
        emojiIcon.setOnClickListener(this);
        bottomContentLayout = (View) findViewById(R.id.layout_bottom_content);
        editContentLayout = (View) findViewById(R.id.layout_edit_content);

        voiceToggleIcon = (ImageView) findViewById(R.id.iv_voice);
        voiceToggleIcon.setOnClickListener(this);

        inputLayout = (View) findViewById(R.id.layout_input);
        voiceButton = (VoiceButton) findViewById(R.id.btn_voice);
        // When a recording ends, the file and duration are stored in the fields first, because the
        // send runs later in loadUserAndSend's callback; nothing is sent if the file does not
        // exist.
        voiceButton.setAudioRecordFinishListener(new VoiceButton.AudioRecordFinishListener() {

            @Override
            public void onFinish(float second, String filePath) {
                Log.d("==================", "second:[" + second + "],filePath:[" + filePath + "]");
                mediaFile = new File(filePath);
                voiceDuration = second;
                if (mediaFile.exists()) {
                    loadUserAndSend(true, SelfContentType.VOICE);
                }
            }
        });

    }

    /**
     * Registers this activity for events and enters the JMessage conversation for the current
     * target. For a group it stores the gid through setTimestamp, and for a single chat it stores
     * the user id through setSessionId. onNewIntent and onRestart call it again, so the stored
     * state follows the latest extras.
     */
    private void enterConversation() {
        JMessageClient.registerEventReceiver(this);

        if (groupGid != -1) {
            JMessageClient.enterGroupConversation(groupGid);
            GallelioApplication.getInstance().setTimestamp(groupGid);
        } else {
            JMessageClient.enterSingleConversaion(chatUserId);
            GallelioApplication.getInstance().setSessionId(chatUserId);
        }

    }

    /**
     * Reads the conversation and its messages off the main thread. When no conversation exists,
     * messages keeps its previous value, which onNewIntent has set to null. An exception stores
     * its message in errorMessage and skips the refresh; sendContent's callback also calls this
     * after every send result.
     */
    private void loadMessages() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (groupGid != -1) {
                        conversation = conversationService.getGroupConversationVO(groupGid);
                    } else {
                        conversation = conversationService.getSingleConversationVO(chatUserId);
                    }

                    if (conversation != null) {
                        messages = conversation.getMessages();
                    }

                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    refreshMessageList();
                }
            }
        };
        // Above API level 10 the task runs on the thread pool executor, so it does not wait behind
        // other AsyncTasks queued with plain execute.
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Fetches the peer's details into targetUser in the background, then on the main thread sends
     * the requested type when send is true and the fetch worked. A failed fetch with send true
     * shows errorMessage, or the network error string when that is empty. With send false it only
     * refreshes targetUser and shows nothing.
     */
    private void loadUserAndSend(final boolean send, final SelfContentType type) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    targetUser = userService.getUserDetail(chatUserId);
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The type switch covers all three SelfContentType values, and each send method
                // repeats its own network and friend checks.
                if (result && send) {
                    switch (type) {
                        case TEXT:
                            sendTextMessage();
                            break;
                        case IMAGE:
                            sendImageMessage();
                            break;
                        case VOICE:
                            sendVoiceMessage();
                            break;
                    }
                } else if (!result && send) {
                    showShortToast(CommonUtils.isNullOrEmpty(errorMessage) ? getString(R.string.netconnecterror) : errorMessage);
                }
            }
        };
        task.execute();
    }

    /**
     * Sends mediaFile as an image. A single chat also needs a friend whose getCurrentAppVersion is
     * at least 6200; below that a toast is shown and nothing is sent. Exceptions raised while
     * building or sending are printed and dropped.
     */
    private void sendImageMessage() {
        if (!CommonUtils.isNetworkConnected(this)) {
            showShortToast(getString(R.string.netconnecterror));
        } else {
            try {
                if (groupGid != -1) {
                    sendContent(new ImageContent(mediaFile));
                } else {
                    if (targetUser == null || !targetUser.isFriend()) {
                        showShortToast("ta现在还不是你的好友");
                        return;
                    }

                    if (targetUser.getCurrentAppVersion() < 6200) {
                        showShortToast("对方app版本过低，不支持图片消息");
                        return;
                    }

                    sendContent(new ImageContent(mediaFile));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendVoiceMessage() {
        if (!CommonUtils.isNetworkConnected(this)) {
            showShortToast(getString(R.string.netconnecterror));
        } else {
            try {
                if (groupGid != -1) {
                    // The length in whole units is Math.round(voiceDuration / 1000): 2600 gives 3,
                    // and 1400 gives 1.
                    sendContent(new VoiceContent(mediaFile, Math.round(voiceDuration / 1000)));

                } else {
                    if (targetUser == null || !targetUser.isFriend()) {
                        showShortToast("ta现在还不是你的好友");
                        return;
                    }

                    // The same 6200 threshold as for images applies here, with a voice-specific
                    // toast.
                    if (targetUser.getCurrentAppVersion() < 6200) {
                        showShortToast("对方app版本过低，不支持语音消息");
                        return;
                    }

                    sendContent(new VoiceContent(mediaFile, Math.round(voiceDuration / 1000)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the conversation on the first send when none exists, builds the message from it,
     * attaches the completion callback and sends. It then clears the input and appends the message
     * locally, so it shows before the result arrives.
     */
    private void sendContent(MessageContent content) {
        try {
            if (conversation == null) {
                if (groupGid != -1) {
                    conversation = conversationService.createGroupConversationVO(groupGid);
                } else {
                    conversation = conversationService.createSingleConversationVO(chatUserId);
                }
            }

            Message message = conversation.getConversation().createSendMessage(content);
            message.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int i, String s) {
                    // A non-zero result gets code-specific feedback: 803004 shows a toast and
                    // hides the profile icon; 800012 and 800013 open a dialog whose confirm logs
                    // out and goes home; 871300 shows a tip dialog. Other non-zero codes show
                    // nothing.
                    if (i != 0) {

                        if (i == 803004) {
                            showShortToast("群已经被解散了");
                            rightIcon.setVisibility(View.GONE);
                        } else if (i == 800012 || i == 800013) {


                            showCustomConfirmDialog("消息提示", "你的账号已下线，是否要重新登录？", "重新登录",
                                    "取消",  new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            userService.logout();
                                            goHome();
                                        }
                                    }, null);
                        } else if (i == 871300) {
                            showTipDialog("对方不在线，在对方上线后才能收到您发送的信息。");
                        }
                    }
                    // Every result, success or failure, reloads the list, so the stored messages
                    // with their current status replace the locally appended copy.
                    loadMessages();
                }
            });
            JMessageClient.sendMessage(message);
            messageInput.setText("");
            appendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a JMessage Message to a ChatMessageVO in the background, creating the conversation
     * if none exists yet. On the main thread it adds the result to the end of messages, refreshes
     * the adapter and scrolls to the last row. A null conversion or an exception adds nothing.
     */
    private void appendMessage(final Message message) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            private ChatMessageVO chatMessage;
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (groupGid != -1) {
                        if (conversation == null) {
                            conversation = conversationService.createGroupConversationVO(groupGid);
                        }
                    } else {
                        if (conversation == null) {
                            conversation = conversationService.createSingleConversationVO(chatUserId);
                        }
                    }

                    chatMessage = conversationService.toMessageVO(message);
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    if(chatMessage != null){
                        if (messages == null) {
                            messages = new ArrayList<ChatMessageVO>();
                        }
                        messages.add(chatMessage);
                        refreshMessageList();
                        messageList.setSelection(messages.size() - 1);
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Does nothing while messages is null or empty, so the adapter is created only on the first
     * non-empty list. The first call builds the adapter with the conversation and attaches it;
     * later calls pass the list again and notify. The action listener is set again on every
     * refresh.
     */
    private void refreshMessageList() {
        if (!CommonUtils.isListEmpty(messages)) {
            if (messageAdapter == null) {
                messageAdapter = new ChatMessageAdapter(this, messageList);
                messageAdapter.setConversationInfo(conversation);
                messageAdapter.setMessages(messages);
                messageList.setAdapter(messageAdapter);
            } else {
                messageAdapter.setMessages(messages);
                messageAdapter.notifyDataSetChanged();
            }

            messageAdapter.setOnMessageActionListener(new ChatMessageAdapter.OnMessageActionListener() {
                @Override
                public void onMessageLongClick(int position) {
                    showMessageMenu(position);
                }

                @Override
                public void onImageClick(int position) {
                    showImage(position);
                }

                @Override
                public void onAvatarClick(int position) {
                    hideKeyboard();

                    // Avatar clicks open the sender's profile with request 291, which
                    // onActivityResult does not handle.
                    ChatMessageVO vo = messages.get(position);
                    Intent intent = new Intent(ChatActivity.this, ProfileFriendActivity.class);
                    intent.putExtra("uid", vo.getMessage().getFromID());

                    startActivityForResult(intent, 291);
                }

                @Override
                public void onVoicePlay(int position) {
                    playVoice(position);
                }
            });
            // The jump to the last item happens only on the first non-empty load after onCreate.
            // After that, appendMessage scrolls to the last item instead.
            if (initialScroll) {
                messageList.setSelection(messages.size() - 1);
                initialScroll = false;
            }

            // Shown messages count as read, so the unread count is reset after each refresh. A
            // reload while logged out of IM leaves no conversation.
            if (conversation != null) {
                conversation.getConversation().resetUnreadCount();
            }
        }
    }

    /**
     * Assumes the item at position holds VoiceContent and plays its local path through
     * AudioPlayer; the completion listener does nothing.
     */
    private void playVoice(int position) {
        VoiceContent voiceContent = (VoiceContent) messages.get(position).getMessage().getContent();
        AudioPlayer.play(voiceContent.getLocalPath(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
    }

    /**
     * Builds the long-press menu by content type. Items are matched by array index in each click
     * handler, so adding or reordering an item needs its switch changed too. Content types other
     * than text, image and voice show no menu.
     */
    private void showMessageMenu(final int position) {
        final ChatMessageVO message = messages.get(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        if (message.getMessage().getContentType() == ContentType.text) {
            String[] items = new String[]{"复制", "删除"};

            // A failed send adds a resend item as index 2, after copy and delete.
            if (message.getMessage().getStatus() == MessageStatus.send_fail) {
                items = new String[]{"复制", "删除", "重发"};
            }

            dialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            TextContent textContent = (TextContent) message.getMessage().getContent();
                            if (CommonUtils.copyToClipboard(ChatActivity.this, textContent.getText())) {
                                showShortToast(getString(R.string.copy_success));
                            }
                            break;
                        case 1:
                            // Delete removes the message from the stored conversation by id and
                            // from messages at the same position, then hands the list back to the
                            // adapter.
                            conversation.getConversation().deleteMessage(message.getMessage().getId());
                            messages.remove(position);
                            messageAdapter.setMessages(messages);
                            messageAdapter.notifyDataSetChanged();
                            break;
                        case 2:
                            // Resend passes the same Message object to JMessageClient.sendMessage
                            // again and redraws the list.
                            JMessageClient.sendMessage(message.getMessage());
                            messageAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            });
            dialog.show();
        } else if (message.getMessage().getContentType() == ContentType.image) {
            String[] items = new String[]{"删除"};
            // For images, resend becomes index 1 after delete.
            if (message.getMessage().getStatus() == MessageStatus.send_fail) {
                items = new String[]{"删除", "重发"};
            }
            dialog.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            conversation.getConversation().deleteMessage(message.getMessage().getId());
                            messages.remove(position);
                            messageAdapter.setMessages(messages);
                            messageAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            JMessageClient.sendMessage(message.getMessage());
                            messageAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            });
            dialog.show();
        } else if (message.getMessage().getContentType() == ContentType.voice) {

            // The first item shows a toast and changes nothing, and the second deletes the
            // message.
            dialog.setItems(new String[]{"使用听筒模式", "删除"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            showShortToast("修改声音播放模式，暂未开放");
                            break;
                        case 1:
                            conversation.getConversation().deleteMessage(message.getMessage().getId());
                            messages.remove(position);
                            messageAdapter.setMessages(messages);
                            messageAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            });

            // For a failed send, setItems is called a second time; the builder keeps the later
            // items, so resend sits at index 0 and delete at index 1.
            if (message.getMessage().getStatus() == MessageStatus.send_fail) {
                dialog.setItems(new String[]{"重发", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                JMessageClient.sendMessage(message.getMessage());
                                messageAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                conversation.getConversation().deleteMessage(message.getMessage().getId());
                                messages.remove(position);
                                messageAdapter.setMessages(messages);
                                messageAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                });
            }
            dialog.show();
        }
    }

    /**
     * Opens ImageActivity only for send_success or receive_success; the in-progress and failed
     * states return early.
     */
    private void showImage(int position) {
        ChatMessageVO chatMessage = messages.get(position);
        ImageContent imageContent = null;

        switch (chatMessage.getMessage().getStatus()) {
            case send_going:
            case receive_going:
            case send_fail:
            case receive_fail:
                return;
            case send_success:
                imageContent = (ImageContent) chatMessage.getMessage().getContent();
                break;
            case receive_success:
                imageContent = (ImageContent) chatMessage.getMessage().getContent();
                break;
        }
        ArrayList<ImageZoomModel> models = new ArrayList<ImageZoomModel>();

        // A local path becomes one file-scheme URL in the models list. Without one, the list stays
        // empty and the message is handed to the application through setShareInfo instead.
        // currentIndex is 0 for this single image.
        if(!CommonUtils.isNullOrEmpty(imageContent.getLocalPath()))
        {
            ImageZoomModel image = new ImageZoomModel();
            image.imgUrl = ImageDownloader.Scheme.FILE.wrap(imageContent.getLocalPath());
            models.add(image);
        }else {
            GallelioApplication.getInstance().setShareInfo(chatMessage);
        }

        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("images", models);
        intent.putExtra("currentIndex", 0);
        startActivity(intent);
    }

    /**
     * Shows the panel, moves the edit row above it, switches to the requested fragment page and
     * records that page in bottomPageType. It also leaves voice mode: the voice button hides, the
     * input row shows and the voice icon resets.
     */
    private void showBottomPanel(boolean emoji) {
        bottomContentLayout.setVisibility(View.VISIBLE);
        if (bottomLayoutParams == null) {
            // ABOVE ties the edit row to layout_bottom_content, so the row sits on top of
            // whichever page is visible.
            bottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomLayoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_content);
        }

        editContentLayout.setLayoutParams(bottomLayoutParams);
        if (emoji) {
            showEmojiPanel();
            bottomPageType = BottomPageType.EMOJI;
        } else {
            showMoreFragment();
            bottomPageType = BottomPageType.OTHER;
        }

        voiceButton.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        voiceToggleIcon.setImageResource(R.drawable.btn_voice);
        voiceMode = false;
    }

    /**
     * Hides the more page first, so only one page shows. On first use it adds the emoji fragment
     * under the tag emoji with messageInput passed to its constructor; later calls show the
     * existing fragment.
     */
    private void showEmojiPanel(){
        hideMoreFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (emojiFragment == null) {
            emojiFragment = new SelectEmojiFragment(messageInput);
            transaction.add(R.id.layout_bottom_content, emojiFragment, "emoji");
        } else {
            transaction.show(emojiFragment);
        }

        transaction.commit();
    }

    /**
     * Finds the fragment by its tag rather than using the field, and writes the result back into
     * emojiFragment; when nothing is found, the field becomes null and nothing is hidden.
     */
    private void hideEmojiFragment(){
        emojiFragment = (SelectEmojiFragment) getSupportFragmentManager().findFragmentByTag("emoji");
        if (emojiFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(emojiFragment);
            transaction.commit();
        }
    }

    /**
     * Mirrors showEmojiPanel: it hides the emoji page, then adds the more fragment under the tag
     * moreSelection on first use or shows the existing one.
     */
    private void showMoreFragment(){
        hideEmojiFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (moreFragment == null) {
            moreFragment = new SelectMoreFragment();
            transaction.add(R.id.layout_bottom_content, moreFragment, "moreSelection");
        } else {
            transaction.show(moreFragment);
        }
        transaction.commit();
    }

    /**
     * Same tag lookup as hideEmojiFragment, writing the result into moreFragment.
     */
    private void hideMoreFragment(){
        moreFragment = (SelectMoreFragment) getSupportFragmentManager().findFragmentByTag("moreSelection");
        if (moreFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(moreFragment);
            transaction.commit();
        }
    }

    /**
     * Pins the edit row back to the bottom, hides both pages and marks the panel hidden. Each hide
     * helper checks for a missing fragment, so this works whether or not a page was ever opened.
     */
    private void hideBottomPanel(){

        if (hiddenLayoutParams == null) {
            hiddenLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hiddenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        editContentLayout.setLayoutParams(hiddenLayoutParams);

        hideEmojiFragment();
        hideMoreFragment();

        bottomContentLayout.setVisibility(View.GONE);
        bottomPageType = BottomPageType.HIDDEN;

    }

    /**
     * Like hideBottomPanel, but it hides only the page named by emojiPage; onClick passes the page
     * that is currently open.
     */
    public void restoreEditPanel(boolean emojiPage) {
        if (hiddenLayoutParams == null) {
            hiddenLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hiddenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        editContentLayout.setLayoutParams(hiddenLayoutParams);
        if (emojiPage) {
            hideEmojiFragment();
        } else {
            hideMoreFragment();
        }

        bottomContentLayout.setVisibility(View.GONE);
        bottomPageType = BottomPageType.HIDDEN;
    }

    /**
     * Drafts are keyed by chatUserId when it is set, and by the group's gid otherwise. Only a
     * non-empty draft is put into the input, with the cursor placed at the end.
     */
    private void loadDraft(){
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
            private String draftContent;
            @Override
            protected Boolean doInBackground(Void... params) {
                try{
                    if(!CommonUtils.isNullOrEmpty(chatUserId)){
                        draftContent = draftService.getDraftContent(chatUserId);
                    }else{
                        // With chatUserId empty, the key is the gid as text: a gid of 1234 gives
                        // "1234".
                        draftContent = draftService.getDraftContent(String.valueOf(groupGid));
                    }

                    return true;
                }catch (Exception e){
                    errorMessage = e.getMessage();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result && !CommonUtils.isNullOrEmpty(draftContent)){
                    messageInput.setText(draftContent);
                    messageInput.setSelection(draftContent.length());
                }
            }
        };
        task.execute();
    }

    /**
     * Captures the text and the target when called, so a later onNewIntent cannot change which
     * chat the draft is saved under. Empty text saves nothing, so an existing draft is not cleared
     * here; sendTextMessage deletes it after a send.
     */
    private void saveDraft(){
        final String text = messageInput.getText().toString();
        final String draftUserId = chatUserId;
        final long draftGid = groupGid;

        if(!CommonUtils.isNullOrEmpty(text)){
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
                @Override
                protected Boolean doInBackground(Void... params) {
                    try{
                        // Uses the same key choice as loadDraft, the user id when non-empty and
                        // the gid as text otherwise, so a saved draft is found again on resume.
                        if(!CommonUtils.isNullOrEmpty(draftUserId)){
                            draftService.saveDraft(draftUserId, text, DraftType.IM);
                        }else{
                            draftService.saveDraft(String.valueOf(draftGid), text, DraftType.IM);
                        }

                        return true;
                    }catch (Exception e){
                        errorMessage = e.getMessage();
                    }

                    return false;
                }
            };

            task.execute();
        }

    }
}
