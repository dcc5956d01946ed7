package fr.synonia.nrj.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import fr.redshift.nrjmaurice.R;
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

    /**
     * Taps the tab of a home page and lets the pager scroll to it (the frames that the device
     * would draw meanwhile run the pager's scroll).
     */
    static void showPage(Activity main, String title) {
        ViewPager pager = main.findViewById(R.id.pager);
        tap(main.findViewById(R.id.tabs), title);
        AppTestSupport.waitFor("the page " + title, () -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth()
                    && title.contentEquals(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        });
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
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

    /** The texts shown under the view, in view tree order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row (item_favorite, item_listening_highlight) around the text shown under the view. */
    static View rowOf(View root, String text) {
        AppTestSupport.waitFor("\"" + text + "\" on screen", () -> find(root, text) != null);
        return (View) find(root, text).getParent();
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
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Taps the text shown under the view (a page of the home pager, a list): the click goes to the
     * text, to its nearest clickable parent, or to the item of a list that holds it.
     */
    static void tap(View root, String text) {
        AppTestSupport.waitFor("\"" + text + "\" on screen", () -> find(root, text) != null);
        View view = find(root, text);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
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
