package fr.synonia.nrj.abstracts;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;

import fr.synonia.nrj.BaseApplication;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/* Classe permettant de créer des activités ayant le framework Facebook d'implémenté dès le début pour les logs */
public class AbstractActivity extends AppCompatActivity {

    /**
     * Wrapping the base context with Calligraphy lets views inflated by every subclass pick up its
     * custom fonts.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /**
     * Subclasses opt in by overriding; by default the activity never joins the event bus.
     */
    public boolean shouldTrackLifecycle() {
        return false;
    }

    /**
     * Off by default; override to report app activation and deactivation to Facebook.
     */
    public boolean shouldLogAppEvents() { return false;}

    /**
     * Off by default; the main screen overrides both.
     */
    public boolean hasMiniPlayer() { return false;}

    public boolean hasNavigationDrawer() { return false;}

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldLogAppEvents())
            AppEventsLogger.activateApp(this);
        // Registering in onResume and unregistering in onPause pairs the bus subscription with the
        // foreground period, so a paused activity receives no events.
        if (shouldTrackLifecycle()) BaseApplication.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldLogAppEvents())
            AppEventsLogger.deactivateApp(this);
        if (shouldTrackLifecycle()) BaseApplication.getBus().unregister(this);
    }
}
