package fr.synonia.nrj.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;

import org.robolectric.RuntimeEnvironment;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.services.player.MetadatasService;

/**
 * What a user sees and does on the browsing screens: the home screen and its pages, the radio and
 * song playing, a row of a list, and the system's part of handing a finished activity's result
 * back to the one that started it.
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
                && AppTestSupport.visibleTexts(main).contains(((WebRadios) PlaybackController.getInstance().getMedia()).getClaim()));
        return main;
    }

    /**
     * Taps the tab of a home page and lets the pager scroll to it (the frames that the device
     * would draw meanwhile run the pager's scroll).
     */
    static void showPage(Activity main, String title) {
        ViewPager pager = main.findViewById(R.id.pager);
        AppTestSupport.clickText(main.findViewById(R.id.tabs), title);
        AppTestSupport.waitFor("the page " + title, () -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth()
                    && title.contentEquals(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        });
    }

    /** The id of the radio that the playback controller was asked to play, or -1. */
    static int playingRadioId() {
        Object media = PlaybackController.getInstance().getMedia();
        return media instanceof WebRadios ? ((WebRadios) media).getRadioId() : -1;
    }

    /** The song on air of the radio, from the now-playing data the app polls. */
    static Metadata song(int radioId) {
        Metadata[] song = new Metadata[1];
        AppTestSupport.waitFor("the song on air of radio " + radioId,
                () -> (song[0] = MetadatasService.getPlaylist(radioId).getCurrentMetadata()) != null);
        return song[0];
    }

    /** The row (item_favorite, item_listening_highlight) around the text shown under the view. */
    static View rowOf(View root, String text) {
        AppTestSupport.waitFor("\"" + text + "\" on screen", () -> AppTestSupport.find(root, text) != null);
        return (View) AppTestSupport.find(root, text).getParent();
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
