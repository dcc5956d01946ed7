package fr.synonia.nrj.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.services.player.MetadatasService;

/**
 * What a user does on the browsing screens: tap a text shown on screen, and the system's part of
 * handing a finished activity's result back to the one that started it.
 */
final class Screen {

    private Screen() {
    }

    /**
     * Opens the app from the launcher and waits for the home screen with the claim of the radio
     * that plays (the premium radio at the first start of the JVM).
     */
    static Activity openHome() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        AppTestSupport.waitFor("the home screen", () -> PlaybackController.getInstance().getMedia() instanceof WebRadios
                && shows(main, ((WebRadios) PlaybackController.getInstance().getMedia()).getClaim()));
        return main;
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The song on air of the radio, from the now-playing data the app polls. */
    static Metadata song(int radioId) {
        Metadata[] song = new Metadata[1];
        AppTestSupport.waitFor("the song on air of radio " + radioId,
                () -> (song[0] = MetadatasService.getPlaylist(radioId).getCurrentMetadata()) != null);
        return song[0];
    }

    /** The shown TextView with this text, first in view tree order, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && root.getGlobalVisibleRect(new Rect())
                && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text: the click goes to it or to its nearest clickable parent. */
    static void tap(Activity activity, String text) {
        AppTestSupport.waitFor("\"" + text + "\" on screen", () -> find(activity.getWindow().getDecorView(), text) != null);
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppTestSupport.idle();
    }

    /**
     * Starts the activity that the app starts next, and returns it once it has finished with its
     * result handed back to the starting activity.
     */
    static Activity startNextFor(Activity from, java.util.function.Consumer<Activity> use) {
        Intent[] started = new Intent[1];
        AppTestSupport.waitFor("an activity started for a result", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null);
        Activity next = AppTestSupport.startNext();
        use.accept(next);
        AppTestSupport.waitFor("the activity to finish", next::isFinishing);
        shadowOf(from).receiveResult(started[0], shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        AppTestSupport.idle();
        return next;
    }
}
