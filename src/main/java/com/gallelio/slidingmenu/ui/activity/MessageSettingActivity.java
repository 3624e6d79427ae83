/*
 * Builds a settings screen of image toggles backed by SettingsService. onCreate creates the
 * service and binds the views in initViews, then each update method paints one group of toggles
 * from the stored values. onClick flips one stored boolean and repaints only the affected group,
 * so the service holds all state and the images are re-derived from it after each write. The
 * quiet-hours group also uses a TimePickerDialog, whose onTimeSet callback writes the hour and
 * minute to whichever end pickingStartTime names and then repaints. Analytics pause and resume
 * calls are paired in the lifecycle methods.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.service.SettingsService;
import com.velrilin.main.R;

import java.util.Calendar;

public class MessageSettingActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener,
        View.OnClickListener {

    /**
     * Reads and writes every setting shown here; created in onCreate before any update method
     * runs, because all of them dereference it.
     */
    private SettingsService messageSettings;

    private ImageView newMessageToggle;
    private ImageView commentMeToggle;
    private ImageView forwardMeToggle;
    private ImageView replyMeToggle;

    /**
     * Container for the three sub-toggles; visible only while push is enabled.
     */
    private View newMessageOnLayout;

    private ImageView disturbToggle;

    /**
     * Holds the start and end time rows; visible only while isAutoSave is true.
     */
    private View disturbOnLayout;
    private View disturbStartTimeLayout;
    private View disturbEndTimeLayout;
    private TextView disturbStartTimeText;
    private TextView disturbEndTimeText;

    private ImageView voiceToggle;
    private ImageView vibrateToggle;

    /**
     * Set by showTimePicker and read by onTimeSet to decide whether the chosen time is the start
     * (true) or the end (false) of quiet hours. It is a single flag, so it reflects whichever
     * picker was opened last.
     */
    private boolean pickingStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_setting);

        messageSettings = new SettingsService(this);
        // initViews must run before the update calls, because they write into the fields it
        // assigns.
        initViews();
        updateMessageToggles();
        updateDisturbViews();
        updateVoiceToggle();
        updateVibrateToggle();
    }

    /**
     * Looks up every widget and registers this activity as the click listener. The two time
     * TextViews get no listener because their enclosing rows handle the clicks.
     */
    private void initViews() {
        ImageView backImgBtn = (ImageView) findViewById(R.id.iv_back);
        backImgBtn.setVisibility(View.VISIBLE);
        backImgBtn.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("消息通知");

        newMessageToggle = (ImageView) findViewById(R.id.tb_new_message_setting);
        newMessageToggle.setOnClickListener(this);
        newMessageOnLayout = findViewById(R.id.layout_new_message_on);
        commentMeToggle = (ImageView) findViewById(R.id.tb_comment_me);
        commentMeToggle.setOnClickListener(this);
        replyMeToggle = (ImageView) findViewById(R.id.tb_reply_me);
        replyMeToggle.setOnClickListener(this);
        forwardMeToggle = (ImageView) findViewById(R.id.tb_forward_me);
        forwardMeToggle.setOnClickListener(this);

        disturbToggle = (ImageView) findViewById(R.id.tb_disturb);
        disturbToggle.setOnClickListener(this);
        disturbOnLayout = findViewById(R.id.layout_disturb_on);
        disturbStartTimeLayout = findViewById(R.id.layout_disturb_start_time);
        disturbStartTimeLayout.setOnClickListener(this);
        disturbEndTimeLayout = findViewById(R.id.layout_disturb_end_time);
        disturbEndTimeLayout.setOnClickListener(this);
        disturbStartTimeText = (TextView) findViewById(R.id.tv_disturb_start_time);
        disturbEndTimeText = (TextView) findViewById(R.id.tv_disturb_end_time);

        voiceToggle = (ImageView) findViewById(R.id.tb_voice);
        voiceToggle.setOnClickListener(this);
        vibrateToggle = (ImageView) findViewById(R.id.tb_vibrate);
        vibrateToggle.setOnClickListener(this);
    }

    /**
     * Paints the master push toggle. When push is on, it shows the sub-layout and paints the
     * comment, reply and forward toggles from the sound, vibrate and light flags in that order.
     * When push is off, the sub-toggles are hidden and not repainted; they are refreshed the next
     * time push is turned on.
     */
    private void updateMessageToggles() {
        if (messageSettings.isPushEnabled()) {
            newMessageToggle.setImageResource(R.drawable.table_on);
            newMessageOnLayout.setVisibility(View.VISIBLE);
            commentMeToggle.setImageResource(messageSettings.isSoundEnabled() ? R.drawable.table_on
                    : R.drawable.table_off);
            replyMeToggle.setImageResource(messageSettings.isVibrateEnabled() ? R.drawable.table_on
                    : R.drawable.table_off);
            forwardMeToggle.setImageResource(messageSettings.isLightEnabled() ? R.drawable.table_on
                    : R.drawable.table_off);
        } else {
            newMessageToggle.setImageResource(R.drawable.table_off);
            newMessageOnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the quiet-hours rows when isAutoSave is true and fills both time labels as zero-padded
     * HH:mm. If either stored time array is null, the labels keep their previous text.
     */
    private void updateDisturbViews() {
        if (messageSettings.isAutoSave()) {
            disturbToggle.setImageResource(R.drawable.table_on);
            disturbOnLayout.setVisibility(View.VISIBLE);
            int[] startTime = messageSettings.getQuietHours(true);
            int[] endTime = messageSettings.getQuietHours(false);
            if (startTime != null && endTime != null) {
                int sh = startTime[0];
                int sm = startTime[1];
                String shTxt;
                // Each part below 10 gets a leading zero: start 9 h 5 min gives "09:05", and 22 h
                // 0 min gives "22:00".
                if (sh < 10 && sm < 10) {
                    shTxt = "0" + sh + ":0" + sm;
                } else if (sh < 10 && sm >= 10) {
                    shTxt = "0" + sh + ":" + sm;
                } else if (sh >= 10 && sm < 10) {
                    shTxt = sh + ":0" + sm;
                } else {
                    shTxt = sh + ":" + sm;
                }
                disturbStartTimeText.setText(shTxt);

                int eh = endTime[0];
                int em = endTime[1];
                String ehTxt;
                // The end time uses the same padding, so 6 h 30 min becomes "06:30".
                if (eh < 10 && em < 10) {
                    ehTxt = "0" + eh + ":0" + em;
                } else if (eh < 10 && em >= 10) {
                    ehTxt = "0" + eh + ":" + em;
                } else if (eh >= 10 && em < 10) {
                    ehTxt = eh + ":0" + em;
                } else {
                    ehTxt = eh + ":" + em;
                }
                disturbEndTimeText.setText(ehTxt);
            }
        } else {
            disturbToggle.setImageResource(R.drawable.table_off);
            disturbOnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The voice toggle mirrors the isShowAvatar setting.
     */
    private void updateVoiceToggle() {
        voiceToggle.setImageResource(messageSettings.isShowAvatar() ? R.drawable.table_on : R.drawable.table_off);
    }

    /**
     * The vibrate toggle mirrors the isNightMode setting.
     */
    private void updateVibrateToggle() {
        vibrateToggle.setImageResource(messageSettings.isNightMode() ? R.drawable.table_on : R.drawable.table_off);
    }

    // 三项都关闭时同时关闭新消息通知
    private void syncNewMessageSwitch() {
        // This only ever turns push off, never on. It runs after a sub-toggle flips and before
        // updateMessageToggles, so the repaint already sees the forced-off state.
        if (!messageSettings.isSoundEnabled() && !messageSettings.isVibrateEnabled() && !messageSettings.isLightEnabled()) {
            messageSettings.setPushEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.tb_new_message_setting:
            // Flipping the master switch leaves the three sub-flags untouched, so turning push
            // back on shows their earlier states again.
            messageSettings.setPushEnabled(!messageSettings.isPushEnabled());
            updateMessageToggles();
            break;
        case R.id.tb_comment_me:
            messageSettings.setSoundEnabled(!messageSettings.isSoundEnabled());
            // Sync comes before the repaint: if this click turned off the last of sound, vibrate
            // and light, push is disabled and the repaint hides the sub-layout.
            syncNewMessageSwitch();
            updateMessageToggles();
            break;
        case R.id.tb_reply_me:
            messageSettings.setVibrateEnabled(!messageSettings.isVibrateEnabled());
            syncNewMessageSwitch();
            updateMessageToggles();
            break;
        case R.id.tb_forward_me:
            messageSettings.setLightEnabled(!messageSettings.isLightEnabled());
            syncNewMessageSwitch();
            updateMessageToggles();
            break;
        case R.id.tb_disturb:
            // 切换免打扰时重置为默认时段 22:00-06:00
            messageSettings.setAutoUpdate(!messageSettings.isAutoSave());
            messageSettings.setQuietHours(true, 22, 0);
            // 06 is an octal literal equal to 6, so the end label shows "06:00".
            messageSettings.setQuietHours(false, 06, 0);
            updateDisturbViews();
            break;
        case R.id.layout_disturb_start_time:
            // The whole row opens the picker, and the flag chosen here tells onTimeSet which end
            // to write.
            showTimePicker(true);
            break;
        case R.id.layout_disturb_end_time:
            showTimePicker(false);
            break;
        case R.id.tb_voice:
            messageSettings.setShowAvatar(!messageSettings.isShowAvatar());
            updateVoiceToggle();
            break;
        case R.id.tb_vibrate:
            messageSettings.setNightMode(!messageSettings.isNightMode());
            updateVibrateToggle();
            break;
        }
    }

    private void showTimePicker(boolean isStart) {
        try {
            pickingStartTime = isStart;
            // The dialog opens at the current wall-clock time in 24-hour mode, not at the stored
            // quiet-hour value.
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            TimePickerDialog dialog = new TimePickerDialog(this, this, hour, minute, true);
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Writes only the end chosen by pickingStartTime, then repaints both labels from storage.
        messageSettings.setQuietHours(pickingStartTime, hourOfDay, minute);
        updateDisturbViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume below, so each visible period of this screen is
        // reported.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
