/*
 * Binds a chat message list to ListView rows, choosing one of seven row layouts from each
 * message's direction and content type. getView reuses or inflates a holder for the row's type,
 * then runs showTimeLabel, loadAvatar and one type-specific bind method. Voice rows share playback
 * state across the adapter: playingPosition, the single holder whose icon is animating, and a
 * Handler message posted for the clip's length that restores the icon when it fires. Image rows
 * start thumbnail downloads or follow upload progress, and their callbacks check isBoundTo before
 * touching a view that may have been recycled. Until setMessages supplies a list, getCount reports
 * zero rows, and user gestures go to an optional OnMessageActionListener.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;

import com.gallelio.slidingmenu.audio.AudioPlayer;
import com.gallelio.slidingmenu.chat.holder.MessageViewHolder;
import com.gallelio.slidingmenu.chat.holder.ReceiveImageViewHolder;
import com.gallelio.slidingmenu.chat.holder.ReceiveTextViewHolder;
import com.gallelio.slidingmenu.chat.holder.ReceiveVoiceViewHolder;
import com.gallelio.slidingmenu.chat.holder.SendImageViewHolder;
import com.gallelio.slidingmenu.chat.holder.SendTextViewHolder;
import com.gallelio.slidingmenu.chat.holder.SendVoiceViewHolder;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.ChatMessageVO;
import com.gallelio.slidingmenu.ui.vo.ChatSessionVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses the context and inflater fields that ContextBaseAdapter provides, since neither is declared
 * here.
 */
public class ChatMessageAdapter extends ContextBaseAdapter {
    /**
     * The adapter's own copy, made in setMessages, and null until then, which getCount treats as
     * empty. Row positions index into it, and the position tags stored on child views are read
     * back against it.
     */
    private List<ChatMessageVO> messages;
    /**
     * Optional. When set, playing a received voice message also writes its read flag through this
     * session's conversation.
     */
    private ChatSessionVO conversationInfo;
    private OnMessageActionListener actionListener;
    /**
     * Shown in place of the content for messages whose type is not text, image or voice.
     */
    private String unsupportedMessageTip = "当前豆粒版本较低,不支持此类消息,请升级最新版！";
    /**
     * Handler message code for the timed end-of-playback reset. Its arg1 tells which holder field
     * to reset: 1 for a sent clip, 2 for a received one.
     */
    private final int voiceStopWhat = 10;
    /**
     * Holder whose icon is animating for a sent clip. The toggle methods clear whichever holder is
     * set before they assign a new one, so at most one of this field and receiveVoiceHolder is
     * non-null.
     */
    private SendVoiceViewHolder sendVoiceHolder = null;
    private ReceiveVoiceViewHolder receiveVoiceHolder = null;
    private Handler playHandler;
    /**
     * Position of the clip now treated as playing, or -1 for none. Tapping that same position
     * again stops playback instead of restarting it.
     */
    private int playingPosition = -1;
    /**
     * Read once at construction. Image previews cap their height at half of this value.
     */
    private int screenWidth;

    public ChatMessageAdapter(Context context,ListView listview) {
        super(context);
        // Pauses image loading while the user drags the list but not during a fling. This replaces
        // any scroll listener the ListView already had.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
        screenWidth = CommonUtils.getScreenWidth(context);

        // The Handler binds to the looper of the thread that runs the constructor, and
        // handleMessage changes views on that thread when a delayed stop message arrives.
        playHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case voiceStopWhat:
                        // 播放结束，重置播放位置
                        playingPosition = -1;
                        // 播放完毕后切换图标
                        ImageView voiceIcon = null;
                        // The sent holder is checked first. Because at most one holder is set,
                        // this picks whichever clip is animating.
                        if (sendVoiceHolder != null) {
                            voiceIcon = sendVoiceHolder.voiceIcon;
                        } else if (receiveVoiceHolder != null) {
                            voiceIcon = receiveVoiceHolder.voiceIcon;
                        }

                        // When the icon's background is not an animation, both holder fields are
                        // cleared and no icon is changed.
                        if (voiceIcon != null && voiceIcon.getBackground() instanceof AnimationDrawable) {
                            AnimationDrawable frameAnimation = (AnimationDrawable) voiceIcon.getBackground();
                            if (frameAnimation != null && frameAnimation.isRunning()) {
                                frameAnimation.stop();
                                // The default icon is restored and the matching holder cleared
                                // only while the animation was still running. A stopped animation
                                // leaves the holder field as it was.
                                if (msg.arg1 == 1) {
                                    voiceIcon.setBackgroundResource(R.drawable.icon_send_voice_default);
                                    sendVoiceHolder = null;
                                } else if (msg.arg1 == 2) {
                                    voiceIcon.setBackgroundResource(R.drawable.icon_receive_voice_default);
                                    receiveVoiceHolder = null;
                                }
                            }
                        } else {
                            sendVoiceHolder = null;
                            receiveVoiceHolder = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * 加载用户头像
     */
    private void loadAvatar(int position,MessageViewHolder holder) {
        ChatMessageVO vo = messages.get(position);
        String url =null;
        if (vo.getMessage().getDirect() == MessageDirect.send) {
            url = vo.getContent();
        } else {
            url = vo.getTime();//这里设置的是发送者的头像
        }
        ImageLoader.getInstance().displayImage(url,holder.avatarImage, ImageOptions.defaultItemOptions());
        // The tag lets one listener report the row this view is bound to at click time, since
        // holders are reused for other positions.
        holder.avatarImage.setTag(position);
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAvatarClick((Integer) v.getTag());
                }
            }
        });
    }

    /**
     * 显示时间，如果大于15分钟则显示时间标签，否则不显示
     */
    private void showTimeLabel(int position,MessageViewHolder holder,ChatMessageVO vo) {
        // The first row never shows a label. Otherwise 900000 ms is 15 minutes: a message at 10:20
        // after one at 10:00 is 20 minutes later and shows its label, one at 10:10 hides it, and a
        // gap of exactly 15 minutes shows it.
        if (position > 0) {
            long preTime = messages.get(position - 1).getMessage()
                    .getCreateTime();
            if (vo.getMessage().getCreateTime() - preTime < 900000) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(CommonUtils.formatRelativeDay( vo.getMessage().getCreateTime()));
            }
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
    }

    /**
     * True while the view's position tag still points at the given message. The SDK message is
     * compared, because a reload wraps the same messages in new view objects.
     */
    private boolean isBoundTo(View view, ChatMessageVO vo) {
        // The check fails when the tag is missing, is not an Integer, or points past the end of
        // the list. When messages is null, getCount is 0, so any tag fails before messages.get is
        // reached.
        Object tag = view.getTag();
        return tag instanceof Integer && (Integer) tag < getCount() && messages.get((Integer) tag).getMessage() == vo.getMessage();
    }

    /**
     * 绑定图片消息的接收方数据
     *
     * @param position
     *            索引
     * @param holder
     *            viewholder容器
     * @param vo
     *            实体
     */
    private void bindReceiveImage(final int position, final ReceiveImageViewHolder holder,
                                  final ChatMessageVO vo) {

        ImageContent imageContent = (ImageContent) vo.getMessage().getContent();
        String pahtName = imageContent.getLocalThumbnailPath();

        // 预览效果
        int width = 0;
        int height = 0;
        // Preview size depends on the source width. Under 200 it is kept as is, so 150x100 stays
        // 150x100. From 200 to 499 it is halved, so 400x300 becomes 200x150. Widths of 1000 and up
        // are divided by 10, so 2000x1500 becomes 200x150.
        if (imageContent.getWidth() < 1000) {

            if (imageContent.getWidth() < 200) {
                width = imageContent.getWidth();
                height = imageContent.getHeight();
            } else if (imageContent.getWidth() >= 200 && imageContent.getWidth() < 500) {
                width = imageContent.getWidth() / 2;
                height = imageContent.getHeight() / 2;
            } else {
                // Reached by widths from 500 to 999. For example,
                // 800x600 becomes 160x120.
                width = imageContent.getWidth() / 5;
                height = imageContent.getHeight() / 5;
            }

        } else {
            width = imageContent.getWidth() / 10;
            height = imageContent.getHeight() / 10;
        }

        // Only the height is capped, and the width keeps its scaled value. On a 720-pixel-wide
        // screen a 150x500 image keeps its size in the under-200 branch, then its height is cut to
        // 360, giving 150x360.
        if (height > screenWidth / 2) {
            height = screenWidth / 2;
        }

        // New layout params are set on every bind, so a recycled row does not keep the size of the
        // image it showed before.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(width, height);
        holder.image.setLayoutParams(para);

        // A non-empty local thumbnail path is shown straight from disk through a file URI. A null
        // or empty path leads to the download branch.
        if (!CommonUtils.isNullOrEmpty(pahtName)) {
            holder.loadingView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(pahtName), holder.image,
                    ImageOptions.defaultItemOptions());
        } else {
            holder.loadingView.setVisibility(View.VISIBLE);
            // Loading a null URI clears any picture this recycled view still shows from an earlier
            // message, while the thumbnail downloads.
            ImageLoader.getInstance().displayImage(null, holder.image, ImageOptions.defaultItemOptions());
            // Stops a second download from starting when the row is bound again. The progress
            // callback registered on this same message below is what this check sees on later
            // binds.
            if (!vo.getMessage().isContentDownloadProgressCallbackExists()) {
                ((ImageContent) vo.getMessage().getContent())
                        .downloadThumbnailImage(vo.getMessage(), new DownloadCompletionCallback() {
                            @Override
                            public void onComplete(int status, String desc, File file) {
                                // Only status 0 shows the downloaded file, and only while the row
                                // still shows this message. On any other status the
                                // image view keeps whatever it had.
                                if (status == 0 && isBoundTo(holder.image, vo)) {
                                    holder.loadingView.setVisibility(View.GONE);
                                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()),
                                            holder.image, ImageOptions.defaultItemOptions());
                                }
                            }
                        });

                // This callback only logs progress. The loading view stays visible until
                // onComplete reports status 0 for a row still showing this message.
                vo.getMessage().setOnContentDownloadProgressCallback(new ProgressUpdateCallback() {
                    @Override
                    public void onProgressUpdate(double v) {
                        Log.e("===========","收到图片："+v);
                    }
                });

            }
        }

        // The tag is read by isBoundTo when onComplete runs later, so a row that has since been
        // reused for another message fails the check and keeps its new content.
        holder.image.setTag(position);
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onImageClick((Integer) v.getTag());
                }
            }
        });

        // Returning true consumes the long press, so the click listener does not also fire for the
        // same gesture.
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onMessageLongClick((Integer) v.getTag());
                }
                return true;
            }
        });
    }

    /**
     * 绑定文本消息的接收方数据
     *
     * @param position
     *            消息索引
     * @param holder
     *            view容器
     * @param vo
     *            实体
     */
    private void bindReceiveText(int position, ReceiveTextViewHolder holder, ChatMessageVO vo) {
        // The tag is set so the long-press listener, which reads it at press time, reports the
        // position this reused view shows now.
        holder.contentText.setTag(position);
        holder.contentText.setText(((TextContent) vo.getMessage().getContent()).getText());
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onMessageLongClick((Integer) v.getTag());
                }
                return true;
            }
        });
        // Sender names appear only in group conversations. Other conversation types hide the
        // field, so a name left by a recycled group row is not shown.
        if (vo.getMessage().getTargetType() == ConversationType.group) {
            holder.senderNameText.setVisibility(View.VISIBLE);
            holder.senderNameText.setText(vo.getSenderName());
        } else {
            holder.senderNameText.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定无法识别的消息内容
     *
     * @param position
     *            消息索引
     * @param holder
     *            view容器
     * @param vo
     *            实体
     * @param tip
     *            提示
     */
    private void bindReceiveTextWithTip(int position, ReceiveTextViewHolder holder, ChatMessageVO vo,
                                        String tip) {
        // Used for content types this adapter cannot render. It shows the given tip instead of the
        // message content and handles the sender name as bindReceiveText does.
        holder.contentText.setTag(position);
        holder.contentText.setText(tip);
        if (vo.getMessage().getTargetType() == ConversationType.group) {
            holder.senderNameText.setVisibility(View.VISIBLE);
            holder.senderNameText.setText(vo.getSenderName());
        } else {
            holder.senderNameText.setVisibility(View.GONE);
        }
    }

    /**
     * 处理接收的语音播放
     *
     * @param position
     *            消息索引
     * @param holder
     *            view容器
     */
    private void toggleReceiveVoice(int position, final ReceiveVoiceViewHolder holder) {

        /*
         如果发送方的语音正在播放，则首先停止发送方的播放动画，
         还要移除播放完毕的异步回调
         */
        if (sendVoiceHolder != null) {
            // Removing the pending stop message first keeps it from firing later and resetting the
            // icon of the clip that starts next.
            playHandler.removeMessages(voiceStopWhat);
            // 停止动画
            if (sendVoiceHolder.voiceIcon.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable frameAnimation = (AnimationDrawable) sendVoiceHolder.voiceIcon.getBackground();
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    frameAnimation.stop();
                }
            }
            // 切换图标
            sendVoiceHolder.voiceIcon.setBackgroundResource(R.drawable.icon_send_voice_default);
            // Clearing the field keeps at most one holder set before a new one may be assigned
            // below.
            sendVoiceHolder = null;
        } else if (receiveVoiceHolder != null) {
            // 当列表中有正在播放的语音时，则停止
            playHandler.removeMessages(voiceStopWhat);
            if (receiveVoiceHolder.voiceIcon.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable frameAnimation = (AnimationDrawable) receiveVoiceHolder.voiceIcon.getBackground();
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    frameAnimation.stop();
                }
            }
            receiveVoiceHolder.voiceIcon.setBackgroundResource(R.drawable.icon_receive_voice_default);
            receiveVoiceHolder = null;
        }

        // A tap on the playing row stops the player and leaves every icon at its default. A tap on
        // any other position starts a new clip.
        if (playingPosition == position) {
            AudioPlayer.stopPlaying();
            playingPosition = -1;
        } else {
            // 开始播放
            playingPosition = position;
            final cn.jpush.im.android.api.model.Message message = messages.get(position).getMessage();
            // The read flag is a Boolean extra on the message content. A null value means it was
            // never set and counts as unread.
            Boolean isReaded = message.getContent().getBooleanExtra("isReaded");
            if (isReaded == null || !isReaded) {
                message.getContent().setBooleanExtra("isReaded", true);
                // 更新最新的状态
                holder.unreadDot.setVisibility(View.GONE);
                if (conversationInfo != null) {
                    conversationInfo.getConversation().updateMessageExtra(message, "isReaded", true);
                }
            }

            // 切换动画
            holder.voiceIcon.setBackgroundResource(R.drawable.voice_receive_playing);
            AnimationDrawable frameAnimation = (AnimationDrawable) holder.voiceIcon.getBackground();
            frameAnimation.start();
            // The holder is kept so that either the delayed stop message or the next tap can stop
            // this animation and restore the default icon.
            receiveVoiceHolder = holder;
            // The stop message is delayed by the clip's length in milliseconds, for example 8000
            // ms for an 8-second clip, and carries arg1 2 to mark a received clip.
            VoiceContent content = (VoiceContent) message.getContent();
            // 延迟移除
            playHandler.sendMessageDelayed(playHandler.obtainMessage(voiceStopWhat, 2, 0),
                    content.getDuration() * 1000);

            // The adapter never starts audio itself. It animates the icon, schedules the reset and
            // passes the position to onVoicePlay.
            if (actionListener != null) {
                actionListener.onVoicePlay(position);
            }

        }

    }

    private void bindReceiveVoice(int position, final ReceiveVoiceViewHolder holder, ChatMessageVO vo) {
        final cn.jpush.im.android.api.model.Message message = vo.getMessage();
        // 已读
        Boolean isReaded = message.getContent().getBooleanExtra("isReaded");
        // Only a non-null true hides the unread dot. Null or false shows it, so a recycled row
        // does not keep the dot state of another message.
        if (isReaded != null && isReaded) {
            if (isReaded != null && isReaded) {
                holder.unreadDot.setVisibility(View.GONE);
            }
        } else {
            holder.unreadDot.setVisibility(View.VISIBLE);
        }

        VoiceContent content = (VoiceContent) message.getContent();
        holder.durationText.setText(content.getDuration() + "\"");
        // The icon is reset on each bind, so a recycled row does not show a running animation left
        // from another clip.
        holder.voiceIcon.setBackgroundResource(R.drawable.icon_receive_voice_default);
        // Bubble width grows with duration. Under 5 seconds it is 50dp, over 15 seconds it is
        // 150dp, and in between it is 10dp per second: 5 seconds gives 50dp, 8 seconds 80dp, 15
        // seconds 150dp. The starting value is replaced in every branch.
        int w = CommonUtils.dpToPx(context, 50);
        if (content.getDuration() > 15) {
            w = CommonUtils.dpToPx(context, 150);
        } else if (content.getDuration() < 5) {
            w = CommonUtils.dpToPx(context, 50);
        } else {
            w = CommonUtils.dpToPx(context, content.getDuration() * 10);
        }
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.voiceLayout.setLayoutParams(para);

        // The click listener reads this tag, so toggleReceiveVoice gets the row's current position
        // together with this holder.
        holder.voiceLayout.setTag(position);
        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                toggleReceiveVoice(index, holder);
            }
        });
        holder.voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onMessageLongClick((Integer) v.getTag());
                }
                return true;
            }
        });

    }

    /**
     * 绑定图片消息的发送方数据
     *
     * @param position
     *            消息索引
     * @param holder
     *            view容器
     * @param vo
     *            实体
     */
    private void bindSendImage(int position, final SendImageViewHolder holder, final ChatMessageVO vo) {
        // Progress text and alpha go back to their shown state first. Statuses that the switch
        // below does not match keep these values.
        holder.progressText.setVisibility(View.GONE);
        holder.image.setAlpha(1f);
        ImageContent imageContent = (ImageContent) vo.getMessage().getContent();

        // 预览效果
        int width = 0;
        int height = 0;
        // Scales the preview by source width: widths under 200 are kept, 201 to 499 are halved,
        // 500 to 999 are divided by 5, and 1000 and up by 10. For example, 1200x900 becomes 120x90
        // before the height cap.
        if (imageContent.getWidth() < 1000) {

            if (imageContent.getWidth() < 200) {
                width = imageContent.getWidth();
                height = imageContent.getHeight();
            } else if (imageContent.getWidth() > 200 && imageContent.getWidth() < 500) {
                width = imageContent.getWidth() / 2;
                height = imageContent.getHeight() / 2;
            } else {
                width = imageContent.getWidth() / 5;
                height = imageContent.getHeight() / 5;
            }

        } else {
            width = imageContent.getWidth() / 10;
            height = imageContent.getHeight() / 10;
        }
        if (height > screenWidth / 2) {
            height = screenWidth / 2;
        }
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(width, height);
        holder.image.setLayoutParams(para);
        // Sent images are loaded from the content's local path rather than from a thumbnail path.
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageContent.getLocalPath()), holder.image,
                ImageOptions.defaultItemOptions());

        holder.image.setTag(position);
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onImageClick((Integer) v.getTag());
                }

            }
        });

        holder.image.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onMessageLongClick((Integer) v.getTag());
                }
                return true;
            }
        });

        // A failed send dims the image to 20% and shows a failure label. A successful one shows it
        // fully. An upload in progress starts at 0% and 10% opacity.
        switch (vo.getMessage().getStatus()) {
            case send_fail:
                holder.progressText.setVisibility(View.VISIBLE);
                holder.image.setAlpha(0.2f);
                holder.progressText.setText("发送失败");
                break;
            case send_success:
                holder.progressText.setVisibility(View.GONE);
                holder.image.setAlpha(1f);
                break;
            case send_going:
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressText.setText("0%");
                holder.image.setAlpha(0.1f);
                // The upload progress callback is registered once per message. Later binds see it
                // already exists and skip this block.
                if (!vo.getMessage().isContentUploadProgressCallbackExists()) {
                    vo.getMessage().setOnContentUploadProgressCallback(new ProgressUpdateCallback() {

                        @Override
                        public void onProgressUpdate(double v) {
                            // The callback stays with the message while views are recycled. It
                            // returns early when this holder's image now shows another message.
                            if (!isBoundTo(holder.image, vo)) {
                                return;
                            }
                            // Progress arrives as a fraction and the cast truncates: 0.456 becomes
                            // 45, giving alpha 0.45 and the label "45%". At 100 the label hides
                            // and the image is fully opaque.
                            int progress = (int) (v * 100);
                            holder.image.setAlpha(progress / 100f);
                            holder.progressText.setText(progress + "%");
                            if (progress == 100) {
                                holder.progressText.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                break;
        }

    }

    /**
     * 绑定文本消息的发送方数据
     *
     * @param position
     *            消息索引
     * @param holder
     *            view容器
     * @param vo
     *            实体
     */
    private void bindSendText(int position, SendTextViewHolder holder, ChatMessageVO vo) {
        // The tag is set so the long-press listener reports the position this reused view shows at
        // press time.
        holder.contentText.setTag(position);
        holder.contentText.setText(((TextContent) vo.getMessage().getContent()).getText());
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onMessageLongClick((Integer) v.getTag());
                }
                return true;
            }
        });
    }

    /**
     * 处理发送语音的播放
     */
    private void toggleSendVoice(int position, SendVoiceViewHolder holder) {
        /*
        如果发送方的语音正在播放，则首先停止发送方的播放动画
         */
        if (sendVoiceHolder != null) {
            // The pending stop message is removed for the same reason as in toggleReceiveVoice, so
            // it cannot reset the icon of the clip that starts next.
            playHandler.removeMessages(voiceStopWhat);

            if (sendVoiceHolder.voiceIcon.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable frameAnimation = (AnimationDrawable) sendVoiceHolder.voiceIcon.getBackground();
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    frameAnimation.stop();
                }
            }

            //切换图标
            sendVoiceHolder.voiceIcon.setBackgroundResource(R.drawable.icon_send_voice_default);
            sendVoiceHolder = null;

            /*
            如果接收方的语音正在播放
             */
        } else if (receiveVoiceHolder != null) {
            // 当列表中有正在播放的语音时，则停止
            playHandler.removeMessages(voiceStopWhat);

            if (receiveVoiceHolder.voiceIcon.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable frameAnimation = (AnimationDrawable) receiveVoiceHolder.voiceIcon.getBackground();
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    frameAnimation.stop();
                }
            }
            receiveVoiceHolder.voiceIcon.setBackgroundResource(R.drawable.icon_receive_voice_default);
            receiveVoiceHolder = null;
        }

        // Same stop-or-start rule as toggleReceiveVoice. Sent clips have no read flag and post
        // their stop message with arg1 1.
        if (playingPosition==position) {
            AudioPlayer.stopPlaying();
            playingPosition = -1;

            /*
            开始播放
             */
        } else {
            playingPosition = position;
            holder.voiceIcon.setBackgroundResource(R.drawable.voice_send_playing);
            AnimationDrawable frameAnimation = (AnimationDrawable) holder.voiceIcon.getBackground();
            frameAnimation.start();
            sendVoiceHolder = holder;

            // The duration is read from the message at the tapped position. A 3-second clip posts
            // the stop message 3000 ms later.
            VoiceContent content = (VoiceContent) messages.get(position).getMessage().getContent();

            /*
             延迟移除
             */
            playHandler.sendMessageDelayed(playHandler.obtainMessage(voiceStopWhat, 1, 0),
                    content.getDuration() * 1000);

            if (actionListener != null) {
                actionListener.onVoicePlay(position);
            }
        }

    }

    /**
     * 绑定发送语音消息的数据，如时长，长度等
     */
    private void bindSendVoice(int position, final SendVoiceViewHolder holder, ChatMessageVO vo) {
        VoiceContent content = (VoiceContent) vo.getMessage().getContent();

        holder.durationText.setText(content.getDuration() + "\"");

        holder.voiceIcon.setBackgroundResource(R.drawable.icon_send_voice_default);

        // Same width rule as received voice rows: 3 seconds gives 50dp, 12 seconds 120dp and 20
        // seconds 150dp.
        int w = CommonUtils.dpToPx(context, 50);
        if (content.getDuration() > 15) {
            w = CommonUtils.dpToPx(context, 150);
        } else if (content.getDuration() < 5) {
            w = CommonUtils.dpToPx(context, 50);
        } else {
            w = CommonUtils.dpToPx(context, content.getDuration() * 10);
        }

        // These params replace whatever the layout set, so the rule that places the bubble left of
        // the avatar and its 5dp right margin are set here.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(w,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        para.addRule(RelativeLayout.LEFT_OF, R.id.iv_avatar_image);
        para.rightMargin = CommonUtils.dpToPx(context, 5);
        holder.voiceLayout.setLayoutParams(para);

        holder.voiceLayout.setTag(position);
        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                toggleSendVoice(index, (SendVoiceViewHolder) holder);
            }
        });

        holder.voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onMessageLongClick((Integer) v.getTag());
                }
                return true;
            }
        });

    }

    /**
     * Each callback receives a list position, read from the tapped view's tag at the moment of the
     * gesture.
     */
    public interface OnMessageActionListener {
        void onMessageLongClick(int position);//长按
        void onImageClick(int position);//单击查看
        void onAvatarClick(int position);//点击头像
        void onVoicePlay(int position);//播放语音
    }

    /**
     * May be null. Every call site checks the listener before notifying it.
     */
    public void setOnMessageActionListener(OnMessageActionListener listener) {
        actionListener = listener;
    }

    public void setConversationInfo(ChatSessionVO info) {
        this.conversationInfo = info;
    }

    /**
     * Copies the given list, so later changes to the caller's list are not seen until setMessages
     * is called again.
     */
    public void setMessages(List<ChatMessageVO> mMsgList) {
        this.messages = new ArrayList<ChatMessageVO>(mMsgList);
    }

    @Override
    public int getCount() {
        // A null or empty message list counts as zero rows.
        return !CommonUtils.isListEmpty(messages) ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is only the position, so an id does not follow a message whose position
        // changes.
        return position;
    }

    /**
     * 根据消息方向和内容类型返回视图类型
     */
    @Override
    public int getItemViewType(int position) {
        // Returns 1 to 3 for sent text, image and voice, 4 to 6 for the received ones, and 0 for
        // any other content type or direction. getView and getViewTypeCount depend on this
        // numbering.
        ChatMessageVO item = messages.get(position);

        /*
         * 发送方 文本，图片，语音
         */
        if (item.getMessage().getDirect() == MessageDirect.send) {
            if (item.getMessage().getContentType() == ContentType.text) {
                return 1;
            } else if (item.getMessage().getContentType() == ContentType.image) {
                return 2;
            } else if (item.getMessage().getContentType() == ContentType.voice) {
                return 3;
            }
        } else if (item.getMessage().getDirect() == MessageDirect.receive) {
            /*
             * 接受方 文本，图片，语音
             */
            if (item.getMessage().getContentType() == ContentType.text) {
                return 4;
            } else if (item.getMessage().getContentType() == ContentType.image) {
                return 5;
            } else if (item.getMessage().getContentType() == ContentType.voice) {
                return 6;
            }
        }
        // Type 0 is the unsupported type, which getView shows with the received-text layout.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // ListView passes back only convert views that were created for the same view type, so the
        // holder read from the tag below matches the cast for this type.
        int type = getItemViewType(position);

        SendTextViewHolder sendTextViewHolder = null;
        SendImageViewHolder sendImageViewHolder = null;
        SendVoiceViewHolder sendVoiceViewHolder = null;
        ReceiveTextViewHolder receiveTextViewHolder = null;
        ReceiveImageViewHolder receiveImageViewHolder = null;
        ReceiveVoiceViewHolder receiveVoiceViewHolder = null;

        if (convertView != null) {
            switch (type) {
                case 1:
                    sendTextViewHolder = (SendTextViewHolder) convertView.getTag();
                    break;
                case 2:
                    sendImageViewHolder = (SendImageViewHolder) convertView.getTag();
                    break;
                case 3:
                    sendVoiceViewHolder = (SendVoiceViewHolder) convertView.getTag();
                    break;
                case 4:
                    receiveTextViewHolder = (ReceiveTextViewHolder) convertView.getTag();
                    break;
                case 5:
                    receiveImageViewHolder = (ReceiveImageViewHolder) convertView.getTag();
                    break;
                case 6:
                    receiveVoiceViewHolder = (ReceiveVoiceViewHolder) convertView.getTag();
                    break;
                default:
                    // Type 0 reads a received-text holder because rows of that type are inflated
                    // with the received-text layout below.
                    receiveTextViewHolder = (ReceiveTextViewHolder) convertView.getTag();
                    break;
            }

        } else {
            switch (type) {
                /*
                 * 发送文本
                 */
                case 1:
                    convertView = inflater.inflate(R.layout.chat_item_send_text, null);
                    sendTextViewHolder = new SendTextViewHolder(convertView);
                    // The holder is stored as the row's tag so the reuse branch above can get it
                    // back.
                    convertView.setTag(sendTextViewHolder);
                    break;
                /*
                 * 发送图片
                 */
                case 2:
                    convertView = inflater.inflate(R.layout.chat_item_send_image, null);
                    sendImageViewHolder = new SendImageViewHolder(convertView);
                    convertView.setTag(sendImageViewHolder);
                    break;
                /*
                 * 发送语音
                 */
                case 3:
                    convertView = inflater.inflate(R.layout.chat_item_send_voice, null);
                    sendVoiceViewHolder = new SendVoiceViewHolder(convertView);
                    convertView.setTag(sendVoiceViewHolder);
                    break;
                /*
                 * 接收文本
                 */
                case 4:
                    convertView = inflater.inflate(R.layout.chat_item_reveive_text, null);
                    receiveTextViewHolder = new ReceiveTextViewHolder(convertView);
                    convertView.setTag(receiveTextViewHolder);
                    break;
                /*
                 * 接收图片
                 */
                case 5:
                    convertView = inflater.inflate(R.layout.chat_item_reveive_image, null);
                    receiveImageViewHolder = new ReceiveImageViewHolder(convertView);
                    convertView.setTag(receiveImageViewHolder);
                    break;
                /*
                 * 接收语音
                 */
                case 6:
                    convertView = inflater.inflate(R.layout.chat_item_reveive_voice, null);
                    receiveVoiceViewHolder = new ReceiveVoiceViewHolder(convertView);
                    convertView.setTag(receiveVoiceViewHolder);
                    break;
                /*
                 * 默认接收文本
                 */
                default:
                    convertView = inflater.inflate(R.layout.chat_item_reveive_text, null);
                    receiveTextViewHolder = new ReceiveTextViewHolder(convertView);
                    convertView.setTag(receiveTextViewHolder);
                    break;
            }
        }

        // Binding switches on direction and content type again. For sent messages and received
        // text, image and voice, this matches getItemViewType, so the holder filled for that type
        // is the one used here.
        ChatMessageVO message = messages.get(position);

        if (message.getMessage().getDirect() == MessageDirect.send) {
            switch (message.getMessage().getContentType()) {
                case text:
                    /*
                      显示时间标签
                     */
                    showTimeLabel(position,sendTextViewHolder,message);
                    /*
                     * 加载头像
                     */
                    loadAvatar(position,sendTextViewHolder);
                    /*
                     *  处理文本显示
                     */
                    bindSendText(position, sendTextViewHolder, message);
                    break;
                case image:
                    /*
                   显示时间标签
                     */
                    showTimeLabel(position,sendImageViewHolder,message);
                    /*
                     * 加载头像
                     */
                    loadAvatar(position,sendImageViewHolder);
                    /*
                     * 处理图片显示
                     */
                    bindSendImage(position, sendImageViewHolder, message);
                    break;
                case voice:
                     /*
                      显示时间标签
                     */
                    showTimeLabel(position,sendVoiceViewHolder,message);
                    /*
                     * 加载头像
                     */
                    loadAvatar(position, sendVoiceViewHolder);
                    /*
                     * 处理语音显示
                     */
                    bindSendVoice(position, sendVoiceViewHolder, message);
                    break;
                // Sent messages of other content types get type 0 from getItemViewType, so they
                // are bound with the received-text holder and the unsupported-message tip.
                default:
                    showTimeLabel(position,receiveTextViewHolder,message);
                    loadAvatar(position,receiveTextViewHolder);
                    bindReceiveTextWithTip(position, receiveTextViewHolder, message,unsupportedMessageTip);
                    break;
            }

        } else {
            switch (message.getMessage().getContentType()) {

                case text:
                    /*
                   显示时间标签
                     */
                    showTimeLabel(position,receiveTextViewHolder,message);
                    /*
                     * 加载头像
                     */
                    loadAvatar(position,receiveTextViewHolder);
                    /*
                     *  处理文本显示
                     */
                    bindReceiveText(position, receiveTextViewHolder, message);
                    break;

                case image:
                      /*
                  显示时间标签
                     */
                    showTimeLabel(position,receiveImageViewHolder,message);
                    /*
                     * 加载头像
                     */
                    loadAvatar(position,receiveImageViewHolder);
                    /*
                     * 处理图片显示
                     */
                    bindReceiveImage(position, receiveImageViewHolder, message);
                    break;
                case voice:
                    /*
                    显示时间标签
                     */
                    showTimeLabel(position,receiveVoiceViewHolder,message);
                    /*
                     * 加载头像
                     */
                    loadAvatar(position, receiveVoiceViewHolder);
                    /*
                     * 处理语音显示
                     */
                    bindReceiveVoice(position, receiveVoiceViewHolder, message);
                    break;

                /*
                不支持的消息类型
                 */
                default:
                    /*
                   显示时间标签
                     */
                    showTimeLabel(position,receiveTextViewHolder,message);
                    /*
                     * 加载头像
                     */
                    loadAvatar(position,receiveTextViewHolder);

                    // Received messages of other content types reach this branch and are
                    // bound with the unsupported-message tip.
                    bindReceiveTextWithTip(position, receiveTextViewHolder, message,unsupportedMessageTip);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Must exceed the largest value from getItemViewType, which is 6, because ListView uses view
     * types as indexes into its recycle bins. 7 covers types 0 through 6.
     */
    @Override
    public int getViewTypeCount() {
        /*
         * 发送和接收的文本、图片、语音共6种，加上不支持的消息，共7种
         */
        return 7;
    }

}
