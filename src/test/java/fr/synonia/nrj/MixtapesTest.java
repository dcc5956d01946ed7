package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Settings2;

/**
 * The available mixtapes from the drawer, a download behind the login gate, the saved list,
 * playing the stored copy offline and sharing it, deleting it with its files (the premium
 * radio then plays).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class MixtapesTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void downloadAfterSignInThenPlayAndDeleteTheSavedCopy() {
        // The main screen's catalogue request is refused, so the mixtapes screen loads it itself.
        support.server.failNext("get_mixtape", 1);
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        RecyclerView available = openAvailable(main);
        row(available, 0).findViewById(R.id.mixtapeAvailableDownloadButton).performClick();
        Activity login = AppTestSupport.startNext();
        assertTrue(login instanceof LoginActivity);
        PodcastsTest.signIn(login);
        PodcastsTest.deliverResult(main, login);

        AppTestSupport.waitFor("the download to finish", () -> Settings2.getInstance(main).getMixtapes().size() == 1);
        Mixtape stored = Settings2.getInstance(main).getMixtapes().get(0);
        assertEquals("Dance Party", stored.getTitle());
        File folder = new File(stored.getTargetFolder());
        assertTrue(new File(stored.getLocalUrl()).isFile());
        assertTrue(new File(stored.getSongs().get(0).getCover()).isFile());
        AppTestSupport.waitFor("the play button of the stored copy", () ->
                row(available, 0).findViewById(R.id.mixtapeAvailablePlayPauseControlLayout).getVisibility() == View.VISIBLE
                        && row(available, 0).findViewById(R.id.mixtapeAvailableDownloadButton).getVisibility() == View.GONE);

        AppTestSupport.clickText(main, main.getString(R.string.mixtapes_saved_tab_title));
        RecyclerView saved = main.findViewById(R.id.mixtapesSavedRecyclerView);
        AppTestSupport.waitFor("the saved mixtape", () -> saved.getAdapter().getItemCount() == 1 && row(saved, 0) != null
                && "Dance Party".contentEquals(((TextView) row(saved, 0).findViewById(R.id.mixtapeSavedTitle)).getText()));
        row(saved, 0).performClick();
        AppTestSupport.waitFor("the stored copy playing from its file", () -> PlaybackTest.isPlaying(PlaybackTest.player())
                && stored.getLocalUrl().equals(PlaybackTest.dataSource(PlaybackTest.player())));
        // The mini player shares the mixtape playing.
        main.findViewById(R.id.miniPlayerShareImageButton).performClick();
        Intent share = shadowOf(main.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("J'écoute la mixtape Dance Party sur Radio", share.getStringExtra(Intent.EXTRA_TEXT));

        row(saved, 0).performLongClick();
        AppTestSupport.waitFor("the delete confirmation", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(Settings2.getInstance(main).getMixtapes().isEmpty());
        assertFalse(folder.exists());
        assertEquals(0, saved.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mixtapeSavedPlaceholder).getVisibility());
        // The available list, and the app's catalogue, still hold the catalogue.
        assertEquals(2, available.getAdapter().getItemCount());
        assertEquals(2, BaseApplication.getMixtapes().getMixtapes().size());
        // The deleted copy was playing: the premium radio takes over.
        assertEquals("Le Direct", BaseApplication.getPremiumRadio().getName());
        assertSame(BaseApplication.getPremiumRadio(), PlaybackController.getInstance().getMedia());
    }

    /** Opens the mixtapes from the drawer and their "available" tab, once the server's list shows. */
    static RecyclerView openAvailable(Activity main) {
        AppTestSupport.openDrawerEntry(main, main.getString(R.string.drawer_item_mixtapes));
        AppTestSupport.waitFor("the mixtapes screen", () -> main.findViewById(R.id.mixtapesTabs) != null);
        AppTestSupport.clickText(main, main.getString(R.string.mixtapes_available_tab_title));
        // The pager's page change is a smooth scroll, which no frame drives here: the rows are read
        // from the list itself.
        RecyclerView list = main.findViewById(R.id.mixtapesAvailableRecyclerView);
        AppTestSupport.waitFor("the available mixtapes", () -> row(list, 1) != null
                && "Dance Party".contentEquals(((TextView) row(list, 0).findViewById(R.id.mixtapeAvailableTitle)).getText()));
        return list;
    }

    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
