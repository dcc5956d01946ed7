/*
 * Tests the download rules of the mixtapes' available list in a single run. With the storage
 * permission denied, a download after sign-in only shows an error dialog and starts no task. Once
 * the permission is granted, a first download is stored; a second is held by the stub server
 * partway, shown in progress and stopped. The test then checks that the stopped download leaves no
 * stored entry and no folder. Downloaded again, the second one is stored beside the first, each
 * with its audio file and covers on disk and no archive left behind.
 */
package fr.synonia.nrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.util.Settings2;

/**
 * The mixtape download rules: without the storage permission nothing downloads; a download shows its
 * progress; cancelled on the way it leaves nothing
 * stored nor on disk and the row offers the download again; a download that ends is stored with
 * its unpacked files, beside another one stored before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class MixtapeDownloadTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void cancelLeavesNothingAndFinishedDownloadsKeepTheirOwnFiles() {
        AppTestSupport.launch();
        Activity main = AppTestSupport.startNext();
        RecyclerView available = MixtapesTest.openAvailable(main);
        // The permission is refused before any download, so the first click must not start one.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No user is signed in yet, so the download button opens the login screen instead.
        row(available, 1).findViewById(R.id.mixtapeAvailableDownloadButton).performClick();
        Activity login = AppTestSupport.startNext();
        PodcastsTest.signIn(login);
        // The login's result is handed back to the main screen, which carries on with the pending
        // download.
        PodcastsTest.deliverResult(main, login);
        AppTestSupport.waitFor("the storage permission error", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.error_permission_storage),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // No async task is running, which shows nothing was downloaded after the refused
        // permission.
        assertTrue(BaseApplication.getAsyncTasks().isEmpty());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Already signed in, the retry on the same row downloads directly, with no login screen.
        row(available, 1).findViewById(R.id.mixtapeAvailableDownloadButton).performClick();
        AppTestSupport.waitFor("the first download to finish", () -> Settings2.getInstance(main).getMixtapes().size() == 1);

        // From here the stub server holds every file transfer until releaseFiles.
        support.server.holdFiles();
        row(available, 0).findViewById(R.id.mixtapeAvailableDownloadButton).performClick();
        // The server holds the archive after its first 8 KB.
        String held = 8192 * 100 / new File("stubs/api/files/mixtape.zip").length() + "%";
        // The expected text is the held share in whole percent, by long division: for an archive
        // of 40 960 bytes, 8 192 * 100 / 40 960 = 20, shown as "20%".
        AppTestSupport.waitFor("the download's progress", () ->
                row(available, 0).findViewById(R.id.mixtapeAvailableStopButton).getVisibility() == View.VISIBLE
                        && ((TextView) row(available, 0).findViewById(R.id.mixtapeAvailableProgressText)).getText().toString().equals(held));
        // Stopped while the server still holds the transfer, so the download cannot have finished.
        row(available, 0).findViewById(R.id.mixtapeAvailableStopButton).performClick();
        // Released only after the stop, so the held request can end without completing the
        // cancelled download.
        support.server.releaseFiles();
        AppTestSupport.waitFor("the download button again", () ->
                row(available, 0).findViewById(R.id.mixtapeAvailableDownloadButton).getVisibility() == View.VISIBLE
                        && row(available, 0).findViewById(R.id.mixtapeAvailableStopButton).getVisibility() == View.GONE);
        // The cancelled download added nothing: only the earlier download is stored.
        assertEquals(1, Settings2.getInstance(main).getMixtapes().size());
        File mixtapes = new File(main.getFilesDir(), "mixtapes");
        // The mixtapes folder holds a single entry, the stored mixtape's folder; nothing of the
        // cancelled download remains.
        assertEquals(List.of("love-session"), List.of(mixtapes.list()));

        row(available, 0).findViewById(R.id.mixtapeAvailableDownloadButton).performClick();
        AppTestSupport.waitFor("the second download to finish", () -> Settings2.getInstance(main).getMixtapes().size() == 2);
        // Each stored mixtape must keep its own audio file and its second song's cover, so the new
        // download has not overwritten the first.
        for (Mixtape stored : Settings2.getInstance(main).getMixtapes()) {
            assertTrue(stored.getTitle(), new File(stored.getLocalUrl()).isFile());
            assertTrue(stored.getTitle(), new File(stored.getSongs().get(1).getCover()).isFile());
        }
        // The downloaded archive is not left beside the unpacked files.
        assertFalse(new File(mixtapes, "dance-party.zip").exists());
    }

    /**
     * Returns null for a row whose view holder is not laid out, which the waits above rely on.
     */
    private static View row(RecyclerView list, int position) {
        return MixtapesTest.row(list, position);
    }
}
