/*
 * Runs the full-screen alarm: it wakes the display, starts audio, and lets the user stop or
 * snooze. onCreate plays the configured alarm radio or the premium radio when online, a jingle
 * otherwise, and a jingle again whenever playback completes. Dragging the center view to the close
 * end, or tapping closeButton, stops audio and opens MainActivity with the alarm's extras; the
 * snooze end, or snoozeButton, reschedules the same alarm id and ends the process. The drag relies
 * on the resting Y that SaveCenterYRunnable stores after layout.
 */
package fr.synonia.nrj.activities.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.NetworkUtils;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.PlayingCompletionEvent;
import fr.synonia.nrj.services.alarm.AlarmReceiver;
import fr.synonia.nrj.services.alarm.AlarmService;
import fr.redshift.nrjmaurice.R;

import java.util.Calendar;
import java.util.Locale;

public class AlarmActivity extends AbstractActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = AlarmActivity.class.getName();
    @InjectView(R.id.alarmBell)
    ImageView alarmBell;
    @InjectView(R.id.centerLayout)
    RelativeLayout centerLayout;
    @InjectView(R.id.centerText)
    TextView centerText;
    @InjectView(R.id.snoozeView)
    TextView snoozeButton;
    @InjectView(R.id.closeButton)
    ImageButton closeButton;
    @InjectView(R.id.alarmContainer)
    RelativeLayout alarmContainer;
    private int hour;
    private int minute;
    /**
     * Gap between centerLayout's Y and the finger's raw Y at ACTION_DOWN, so while dragging the
     * view keeps that distance instead of jumping under the finger.
     */
    private float touchStartOffset;
    /**
     * Resting Y of centerLayout, captured after layout; it is the snap-back target on release and
     * is also added into the snooze bound MIN_Y.
     */
    private float centerYOrigin;
    private int alarmId;
    private Handler handler = new Handler();
    /**
     * Shows the current time as HH:mm, e.g. 7:05 as "07:05", and reposts itself every 800 ms so a
     * minute change appears within a second until onDestroy removes it.
     */
    private Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            centerText.setText(String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
            handler.postDelayed(this, 800);
        }
    };

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // These window flags let the alarm show over the lock screen and dismiss it, turn the
        // screen on, and keep it on while visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams
                .FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager
                .LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_alarm);
        ButterKnife.inject(this);
        handler.post(clockUpdater);
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        centerLayout.setOnTouchListener(this);
        alarmId = getIntent().getIntExtra("id", 0);
        hour = getIntent().getIntExtra("timeHour", 0);
        minute = getIntent().getIntExtra("timeMinute", 0);
        AlarmReceiver.cancelAlarm(AlarmActivity.this);
        centerText.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
        Settings2 sharedUtils = Settings2.getInstance(AlarmActivity.this);
        if (NetworkUtils.isConnected()) {
            Logger.logTrace(TAG, "onCreate NetworkUtils.isConnected() TRUE");
            // A stored alarm radio is used only when its id is not -1 and hasAlarmRadio agrees; if
            // BaseApplication finds no radio for that id, nothing plays and the premium radio is
            // not tried.
            if (sharedUtils.getAlarmRadioId() != -1 && sharedUtils.hasAlarmRadio()) {
                Logger.logTrace(TAG, "onCreate sharedUtils.getAlarmRadioId() " + sharedUtils.getAlarmRadioId());
                WebRadios webRadios = BaseApplication.getWebRadio(sharedUtils.getAlarmRadioId());
                if (webRadios != null) {
                    PlaybackController.getInstance().play(webRadios);
                }
            } else {
                Logger.logTrace(TAG, "onCreate else");
                if (BaseApplication.getPremiumRadio() != null) {
                    PlaybackController.getInstance().play(BaseApplication.getPremiumRadio());
                }
            }
        } else {
            Logger.logTrace(TAG, "onCreate NetworkUtils.isConnected() FALSE");
            PlaybackController.getInstance().playJingle();
        }
        // Posting to the view defers the read of its Y until the first layout pass has placed it;
        // read directly here, getY would not yet reflect the layout.
        centerLayout.post(SaveCenterYRunnable.create(this));
        closeButton.setOnClickListener(this);
        snoozeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(clockUpdater);
        super.onDestroy();
    }

    void saveCenterY() {
        centerYOrigin = centerLayout.getY();
    }

    @Subscribe
    public void onPlayingCompletionEvent(PlayingCompletionEvent playingCompletionEvent) {
        Logger.logTrace(AlarmActivity.TAG, "onPlayingCompletionEvent");
        PlaybackController.getInstance().playJingle();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The center view slides between the close button (dismiss) and the snooze button (snooze)
        float MAX_Y = closeButton.getY() + closeButton.getHeight() / 2;
        // Worked example: closeButton at Y 100 with height 61 gives MAX_Y 130, the int division
        // dropping the half pixel; snoozeButton at Y 40, height 61 and centerYOrigin 500 give
        // MIN_Y 570, so MAX_Y is the smaller, close end.
        float MIN_Y = snoozeButton.getY() + centerYOrigin + snoozeButton.getHeight() / 2;
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchStartOffset = centerLayout.getY() - motionEvent.getRawY();
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                break;
            case MotionEvent.ACTION_UP:
                // Exact float equality holds only when the last move was clamped onto a bound, so
                // a release anywhere short of an end snaps the view back to centerYOrigin.
                if (centerLayout.getY() == MAX_Y) {
                    dismissAndOpenMain();
                } else if (centerLayout.getY() == MIN_Y) {
                    snoozeAndExit();
                } else {
                    centerLayout.setY(centerYOrigin);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamps the finger-driven Y into [MAX_Y, MIN_Y]; with the numbers above, raw Y 50
                // plus an offset of 20 gives 70, which is raised to 130, the close end.
                float newCenterY = Math.min(MIN_Y, Math.max(MAX_Y, motionEvent.getRawY() + touchStartOffset));
                // After the clamp this test fails only when MAX_Y exceeds MIN_Y, and then the view
                // stays put; every move event landing on a bound vibrates again.
                if (newCenterY >= MAX_Y && newCenterY <= MIN_Y) {
                    centerLayout.setY(newCenterY);
                    if (newCenterY == MIN_Y || newCenterY == MAX_Y) {
                        Vibrator vibrator2 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator2.vibrate(100);
                    }
                }
                break;
            default:
                break;
        }
        alarmContainer.invalidate();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeButton) {
            dismissAndOpenMain();
        } else if (v.getId() == R.id.snoozeView) {
            snoozeAndExit();
        }
    }

    private void dismissAndOpenMain() {
        Logger.logInfo(TAG, "MIN REACHED");
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        PlaybackController.getInstance().stop();
        Intent intent = new Intent(AlarmActivity.this, MainActivity.class);
        // Copies every extra of the alarm intent, including id, timeHour and timeMinute, into the
        // MainActivity intent.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    private void snoozeAndExit() {
        Logger.logInfo(TAG, "MAX REACHED");
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        Settings2 sharedUtils = Settings2.getInstance(AlarmActivity.this);
        if (sharedUtils.getAlarmRepeating() != 0) {
            scheduleSnooze(sharedUtils.getAlarmRepeating());
        }
        PlaybackController.getInstance().stop();
        finish();
        // System.exit ends the whole process after finish; a snooze set above still fires because
        // AlarmManager holds its PendingIntent.
        System.exit(0);
    }

    public void scheduleSnooze(int repeatId) {
        int intervalInMinutes;
        // repeatId is matched against the view ids R.id.two to R.id.thirty, mapping to 2, 5, 10,
        // 15 and 30 minutes; any other id gives -1 and nothing is scheduled.
        switch (repeatId) {
            default:
                intervalInMinutes = -1;
                break;
            case R.id.two:
                intervalInMinutes = 2;
                break;
            case R.id.five:
                intervalInMinutes = 5;
                break;
            case R.id.ten:
                intervalInMinutes = 10;
                break;
            case R.id.fifteen:
                intervalInMinutes = 15;
                break;
            case R.id.thirty:
                intervalInMinutes = 30;
                break;
        }
        Logger.logTrace(TAG, "scheduleRepeat " + intervalInMinutes);
        if (intervalInMinutes == -1) {
            return;
        }
        Calendar now = Calendar.getInstance();
        // Calendar.add rolls over hours and days: 23:55 plus 10 minutes becomes 00:05 the next
        // day, though only hour and minute travel in the extras.
        now.add(Calendar.MINUTE, intervalInMinutes);
        Intent myIntent = new Intent(AlarmActivity.this, AlarmService.class);
        myIntent.putExtra("id", alarmId);
        myIntent.putExtra("timeHour", now.get(Calendar.HOUR_OF_DAY));
        myIntent.putExtra("timeMinute", now.get(Calendar.MINUTE));
        // With alarmId as request code and FLAG_UPDATE_CURRENT, a later snooze for the same alarm
        // updates the existing PendingIntent's extras rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getService(AlarmActivity.this, alarmId, myIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // From KitKat on, set() may be delivered late so alarms can be batched; setExact keeps the
        // snooze at the computed minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), pendingIntent);
        }
    }
}
