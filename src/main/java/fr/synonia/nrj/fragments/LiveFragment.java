/*
 * Shows the current live video and switches between a promo mode and a live mode using the dates
 * of BaseApplication.getLiveVideo(). updateLiveState parses the promo start, start and end strings
 * and compares them with the current time. It then shows either the promo text with a reminder
 * switch or the claim with a play button. The switch stores its state in Settings2 and schedules
 * or cancels an AlarmManager broadcast to LiveReceiver. The play button opens VideoActivity, stops
 * radio playback and sets pendingVideoReturn, so the next onResume checks whether the live has
 * ended instead of refreshing. Bus events refresh the state on the UI thread.
 */
package fr.synonia.nrj.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;
import com.valbedex.arnage.VideoActivity;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.events.LiveRefreshEvent;
import fr.synonia.nrj.models.events.LiveStartedEvent;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.services.LiveReceiver;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.DateFormats;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import redshift.service.CamHandlerService;

public class LiveFragment extends AbstractFragment {

    /**
     * Set by startVideo and consumed once in onResume. While it is true, the next resume skips
     * updateLiveState and sends the user to menu position 0 if the live's end date has already
     * passed.
     */
    private boolean pendingVideoReturn = false;

    @InjectView(R.id.liveLogo)
    ImageView liveLogo;

    @InjectView(R.id.liveClaim)
    TextView liveClaim;

    @InjectView(R.id.liveReminderLayout)
    View liveReminderLayout;

    @InjectView(R.id.liveSwitch)
    SwitchCompat liveSwitch;

    @InjectView(R.id.livePlay)
    ImageButton livePlay;

    public static LiveFragment newInstance() {
        return new LiveFragment();
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingVideoReturn) {
            pendingVideoReturn = false;

            // The cast to MainActivity happens only after the host type is checked; with no
            // activity or another host, the screen is left as it is.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                LiveVideo video = BaseApplication.getLiveVideo();
                Date endDate;
                try {
                    endDate = DateFormats.dateTimeFormat.parse(video.getEndDateString());
                    if (new Date().after(endDate)) { // this is after video end
                        ((MainActivity) getActivity()).selectMenuPosition(0);
                    }
                } catch (ParseException e) {
                }
            }
        } else {
            // A normal resume re-evaluates the promo/live state, since the current time may have
            // crossed a date boundary while the fragment was paused.
            updateLiveState();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu before the superclass runs, so this screen starts with no options.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelLive)
                .setScreenNameResource(R.string.NRJPageLive)
                .sendScreen();

        @SuppressWarnings("ConstantConditions")
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // set action bar color
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.primary)));
            // The title is read from the live video, so getLiveVideo must return non-null by the
            // time the view is created.
            actionBar.setTitle(BaseApplication.getLiveVideo().getName());
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Show MiniPlayer
        BaseApplication.getBus().post(new MiniPlayerEvent(true, false));

        // The initial state is computed here because the injected views exist only once the view
        // has been created.
        updateLiveState();

    }

    /**
     * If any of the three dates fails to parse, the exception is logged and the views are left
     * unchanged. Example: promo start 10:00, start 12:00, end 14:00. At 11:00 the promo branch
     * runs and at 13:00 the live branch runs. At 15:00 neither branch runs, so the views keep
     * their previous state unless a debug flag is set.
     */
    final void updateLiveState() {

        final LiveVideo video = BaseApplication.getLiveVideo();
        // Picasso loads the logo asynchronously into liveLogo.
        PicassoProvider.getPicasso(getActivity()).load(video.getLogoURLString()).into(liveLogo);

        Date promoStartDate;
        Date yaClaimStartDate;
        Date yaClaimEndDate;

        try {
            promoStartDate = DateFormats.dateTimeFormat.parse(video.getPromoStartDateString());
            yaClaimStartDate = DateFormats.dateTimeFormat.parse(video.getStartDateString());
            yaClaimEndDate = DateFormats.dateTimeFormat.parse(video.getEndDateString());

            Date currentDate = new Date();

            //PROMO
            if ((!LiveVideo.debugPromo && (promoStartDate.before(currentDate) && yaClaimStartDate.after(currentDate))) //On promo start
                    || (LiveVideo.debugPromo) //force promo mode
                    ) {
                liveClaim.setText(video.getPromoText());
                //Show layout and Init reminder button view
                liveReminderLayout.setVisibility(View.VISIBLE);
                // On the first call no listener is attached yet, so setting the stored preference
                // here does not fire onReminderToggled.
                liveSwitch.setChecked(Settings2.getInstance(getActivity()).isLiveNotification());
                // The lambda captures the start date parsed in this call, so the reminder is
                // scheduled for the start time known at this refresh.
                liveSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onReminderToggled(yaClaimStartDate, compoundButton, isChecked));
                livePlay.setVisibility(View.GONE);

            } else if (LiveVideo.debugLive || (yaClaimStartDate.before(currentDate) && yaClaimEndDate.after(currentDate))) {
                //VIDEO
                liveClaim.setText(video.getClaim());
                liveReminderLayout.setVisibility(View.GONE);
                livePlay.setVisibility(View.VISIBLE);

                //Video click listener
                livePlay.setOnClickListener(clickedView -> startVideo(video, clickedView));

            }


        } catch (ParseException e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Persists the switch state first, then schedules an alarm at startDate when it is checked or
     * cancels the alarm when it is unchecked; compoundButton is not used.
     */
    void onReminderToggled(Date startDate, CompoundButton compoundButton, boolean b) {
        Settings2.getInstance(getActivity()).setLiveNotification(b);
        if (b) {
            scheduleReminder(startDate);
        } else {
            cancelReminder();
        }
    }

    /**
     * Builds the VideoActivity intent with the stream URL and, when stored sticky_tags exist, ad
     * zone extras. The radio is stopped and pendingVideoReturn is set only after the activity is
     * started.
     */
    void startVideo(LiveVideo video, View view) {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("videoURL", video.getUrlString());

        if (CamHandlerService.getInstance(getActivity()).getString("sticky_tags", null) != null) {

            try {
                // Expected shape: an object with "tablet" and "smartphone" children, each holding
                // a "preroll" value; R.bool.is_tablet picks the child.
                JSONObject main_root = new JSONObject(CamHandlerService.getInstance(getActivity()).getString("sticky_tags", null));
                JSONObject root;

                if (getResources().getBoolean(R.bool.is_tablet))
                    root = main_root.getJSONObject("tablet");
                else
                    root = main_root.getJSONObject("smartphone");

                // All three ad extras are added only after every JSON lookup has succeeded. If a
                // lookup throws, none of them is set, and the video still starts without ad zones.
                intent.putExtra("ads/zones/preroll", root.get("preroll").toString());
                intent.putExtra("ads/zones/midroll", "-1");
                intent.putExtra("ads/zones/postroll", "-1");


            } catch (JSONException e) {
                Crashlytics.logException(e);
            }

        }

        getActivity().startActivity(intent);
        //Stop radio
        PlaybackController.getInstance().stop();

        pendingVideoReturn = true;
    }

    /**
     * Cancelling matches because createReminderIntent rebuilds an equal PendingIntent with the
     * same receiver and request code 100; extras play no part in the match.
     */
    private void cancelReminder() {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createReminderIntent());
    }

    /**
     * With debugPromo or debugLive set, the alarm fires 3 seconds from now; otherwise it fires at
     * the live start time. RTC_WAKEUP uses wall-clock time and wakes the device. From KitKat on,
     * set() may be deferred, so setExact keeps the time precise there.
     */
    private void scheduleReminder(Date startDate) {

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createReminderIntent();
        Calendar cal = Calendar.getInstance();
        if (LiveVideo.debugPromo | LiveVideo.debugLive) {
            cal.setTime(new Date());
            cal.add(Calendar.SECOND, 3);
        } else {
            cal.setTime(startDate);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * The fixed request code 100 with FLAG_UPDATE_CURRENT returns the same pending broadcast on
     * every call and replaces its extras with the current LiveVideo. Scheduling again therefore
     * replaces any earlier reminder.
     */
    private PendingIntent createReminderIntent() {
        LiveVideo video = BaseApplication.getLiveVideo();
        Intent intent = new Intent(getActivity(), LiveReceiver.class);
        intent.putExtra("notification", video);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }


    @SuppressWarnings("unused")
    @Subscribe
    public void onLiveRefreshEvent(final LiveRefreshEvent event) {
        // The event may arrive off the UI thread, so the refresh is posted to the UI thread before
        // it touches any views.
        getActivity().runOnUiThread(this::refreshIfLive);
    }

    void refreshIfLive() {
        // Unlike onLiveStartedEvent, this refresh is skipped when no live video is set.
        if (BaseApplication.getLiveVideo() != null)
            updateLiveState();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onLiveStartedEvent(final LiveStartedEvent event) {
        getActivity().runOnUiThread(this::updateLiveState);
    }
}
