package fr.synonia.nrj.activities.alarm;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.redshift.nrjmaurice.R;

/**
 * Shows the alarm settings layout under a toolbar tinted with the settings colour and a back
 * arrow; pressing the home arrow finishes the activity, and other menu items go to the superclass.
 */
public class AlarmSettingsActivity extends AbstractActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; when the is_tablet resource is true the orientation
        // follows the device.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_alarm_settings);
        ButterKnife.inject(this);
        // A Throwable from setSupportActionBar is swallowed, so the action bar setup below is
        // guarded by a null check instead.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable e) {

        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(AlarmSettingsActivity.this, R
                    .color.settings_actionbar)));
            actionBar.setTitle(R.string.alarm_settings_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        int itemId = item.getItemId();
        // Home is consumed here and returns true; any other id returns whatever the superclass
        // reports.
        if (itemId == android.R.id.home) {
            finish();
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }
}
