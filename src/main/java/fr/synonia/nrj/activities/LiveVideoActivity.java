/*
 * Shows the live video layout under a toolbar used as the action bar, with an empty title and a
 * white back arrow that finishes the activity. Phones are locked to portrait; tablets keep any
 * orientation.
 */
package fr.synonia.nrj.activities;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.redshift.nrjmaurice.R;

public class LiveVideoActivity extends AbstractActivity {

    @Override
    public boolean shouldLogAppEvents() {
        return true;
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }


    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.is_tablet)) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}

        setContentView(R.layout.activity_live_video);
        ButterKnife.inject(this);

        // Any Throwable from setSupportActionBar is swallowed, which is why the action bar is
        // null-checked below.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable e) {
        }

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.settings_actionbar)));
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);

            // getDrawable may return null; the tint is applied only to an existing drawable.
            Drawable upArrow =  ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
            if (upArrow != null) {
                // SRC_ATOP paints the arrow's opaque pixels white and keeps its transparency.
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

            ab.setHomeAsUpIndicator(upArrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow closes this screen; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
