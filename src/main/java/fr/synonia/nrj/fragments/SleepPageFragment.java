/*
 * Shows a sleep timer page: tapping the clickable area opens a 24-hour time picker whose hours and
 * minutes become the timer duration given to PlaybackController, or, while a timer runs, asks
 * whether to cancel it. Countdown tick events from the bus update the seek arc's centre text and
 * progress, while a Handler refreshes the current clock time below it every 800 ms from view
 * creation until the view is destroyed.
 */
package fr.synonia.nrj.fragments;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.models.events.CountDownTimerTickEvent;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.ui.views.SeekArc;
import fr.redshift.nrjmaurice.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SleepPageFragment extends AbstractFragment implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    public static SleepPageFragment newInstance() {
        SleepPageFragment sleepPageFragment = new SleepPageFragment();

        return sleepPageFragment;
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sleep_page;
    }

    @InjectView(R.id.clickableView)
    View clickableView;

    @InjectView(R.id.seekArc)
    SeekArc seekArc;

    /**
     * Created with the constructing thread's looper, so clockTicker runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself after every run, so it keeps ticking until removeCallbacks in onDestroyView.
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            seekArc.setBottomText(String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
            handler.postDelayed(this, 800);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The bound views are used right after super returns, so they must already be bound by
        // then.
        clickableView.setOnClickListener(this);

        // Shows 00:00:00 until the first tick event arrives.
        seekArc.setCenterText(String.format(Locale.getDefault(), "%02d:%02d:%02d", 0, 0, 0));

        handler.post(clockTicker);

        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(clockTicker);
        super.onDestroyView();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Acts only while the picker view is shown, and reads its value as a duration: 1:30
        // becomes 3,600,000 + 1,800,000 = 5,400,000 ms.
        if (view.isShown()) {
            seekArc.setVisibility(View.VISIBLE);

            long millis = TimeUnit.MILLISECONDS.convert(hourOfDay, TimeUnit.HOURS) + TimeUnit.MILLISECONDS.convert(minute, TimeUnit.MINUTES);
            PlaybackController.getInstance().startSleepTimer(millis);
        }
    }

    @Override
    public void onClick(View v) {
        // While a timer runs, a tap asks to cancel instead of opening the picker.
        if (PlaybackController.getInstance().isSleepTimerRunning()) {
            MaterialDialog.Builder sleepAlertBuilder = new MaterialDialog.Builder(getActivity())
                    .title(R.string.app_name)
                    .content(R.string.sleep_alert_content)
                    .positiveText(R.string.sleep_alert_agree)
                    .negativeText(R.string.sleep_alert_disagree)
                    .onPositive(this::onSleepAlertAgreed);

            try {
                sleepAlertBuilder.show();
            } catch (Exception e) {
            }
        } else {
            showTimePicker();
        }
    }

    /**
     * After cancelling, the display resets to 00:00 with zero progress.
     */
    void onSleepAlertAgreed(MaterialDialog dialog, DialogAction action) {
        PlaybackController.getInstance().cancelSleepTimer();

        updateCountdown(0, 0);
    }

    private void showTimePicker() {
        // The picker opens at 00:00 in 24-hour mode, matching the duration reading in onTimeSet.
        int hourOfDay = 0, minute = 0;
        TimePickerDialog mTimePickerDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, this, hourOfDay, minute, true);
        mTimePickerDialog.setTitle(R.string.sleep_timepiker_title);
        mTimePickerDialog.updateTime(0, 0);

        try {
            mTimePickerDialog.show();
        } catch (Exception e) {
        }

        // Tracks the sleep settings screen each time the picker is shown.
        StatsTracker.create().setLevel2(R.integer.NRJLevelAlarm).setScreenNameResource(R.string.NRJPageAlarmSleepSettings).sendScreen();
    }

    /**
     * Splits millis into hours and the leftover minutes and seconds: 3,725,000 ms gives 1, 62 − 60
     * = 2 and 3725 − 3720 = 5, shown as 01:02:05; with no hours, 125,000 ms shows 02:05.
     */
    private void updateCountdown(long originMillis, long millis) {
        long millisH = TimeUnit.MILLISECONDS.toHours(millis);
        long millisM = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        long millisS = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

        if (millisH != 0)
            seekArc.setCenterText(String.format(Locale.getDefault(), "%02d:%02d:%02d", millisH, millisM, millisS));
        else
            seekArc.setCenterText(String.format(Locale.getDefault(), "%02d:%02d", millisM, millisS));

        // An origin of 0 avoids dividing by zero. Otherwise progress is the consumed share scaled
        // by 100000 in long arithmetic: origin 600,000 and millis 150,000 give 450,000 × 100000 /
        // 600,000 = 75,000.
        if (originMillis == 0)
            seekArc.setProgress(0);
        else
            seekArc.setProgress((int) ((originMillis - millis) * (long) 100000 / originMillis));
    }

    @Subscribe
    public void onCountDownTimerTickEvent(CountDownTimerTickEvent countDownTimerTickEvent) {
        // The event's start time becomes the origin and its elapsed time the value shown in the
        // centre.
        updateCountdown(countDownTimerTickEvent.getStartTime(), countDownTimerTickEvent.getElapsedTime());
    }

}
