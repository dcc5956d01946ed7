/*
 * Hosts the add-alarm screen: it sets up a toolbar action bar with a close indicator and the add
 * title. When the launching intent carries EXTRA_ALARM_KEY, the title switches to the modify text
 * and the parcelled Alarm is handed to the AddAlarmFragment declared in the layout; the options
 * menu is filled from menu_add_alarm.
 */
package fr.synonia.nrj.activities.alarm;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.fragments.AddAlarmFragment;
import fr.synonia.nrj.models.Alarm;
import fr.redshift.nrjmaurice.R;

public class AlarmAddActivity extends AbstractActivity {
    public static int REQUEST_ADD_ALARM = 2356;
    public static int REQUEST_MODIFY_ALARM = 2357;
    public static String ALARM_DATA_KEY = "REQUEST_ALARM_DATA";
    /**
     * Key of the parcelable Alarm extra; its presence alone switches this screen to modify mode.
     */
    public static String EXTRA_ALARM_KEY = "EXTRA_ALARM";
    private Alarm alarm;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_add_alarm);
        ButterKnife.inject(this);
        // Any Throwable from setSupportActionBar is swallowed, so the setup below relies on the
        // null check of getSupportActionBar rather than on this call succeeding.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable e) {
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.alarm_primary));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            actionBar.setTitle(R.string.add_alarm_title);
        }
        // Without this extra, alarm stays null and the fragment is left untouched, so the screen
        // starts empty for a new alarm.
        if (getIntent().getExtras() != null && getIntent().hasExtra(EXTRA_ALARM_KEY)) {
            if (actionBar != null) {
                actionBar.setTitle(R.string.modify_alarm_title);
            }
            alarm = getIntent().getParcelableExtra(EXTRA_ALARM_KEY);
        }
        // The fragment is looked up by id in the layout set above, so setContentView must come
        // first; if the fragment or the alarm is null nothing is shown.
        AddAlarmFragment addAlarmFragment = (AddAlarmFragment) getSupportFragmentManager().findFragmentById(R.id
                .addAlarmFragment);
        if (addAlarmFragment != null && alarm != null) {
            addAlarmFragment.showAlarm(alarm);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first drops items already in the menu, so only menu_add_alarm's items remain.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_add_alarm, menu);
        return true;
    }
}
