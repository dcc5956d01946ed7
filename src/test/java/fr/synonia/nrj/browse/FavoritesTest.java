/*
 * Checks the favourites page end to end. Love and then Hits are marked as favourites on the
 * suggestions page. The favourites page then lists the premium radio first, followed by both. A
 * tap on Love plays it, and next moves to the premium radio. A long press on Hits and a
 * confirmation remove it from the stored favourites and from the list.
 */
package fr.synonia.nrj.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.util.Settings2;

/**
 * The favourites page lists the premium radio first, then the radios kept as favourites; a
 * tap plays one with the favourites as queue, a long press removes one after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class FavoritesTest {

    /**
     * Each test gets its own app setup through this rule; the waits and the server used below come
     * from it.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void favouritesArePlayedAndOneIsRemovedAfterConfirmation() {
        Activity main = Screen.openHome();
        WebRadios hits = BaseApplication.getWebRadio(2);
        WebRadios love = BaseApplication.getWebRadio(4);
        Screen.showPage(main, main.getString(R.string.suggestions_tab_title));
        View suggestions = main.findViewById(R.id.suggestionRecyclerView);
        // Love is marked before Hits, and the idle in between lets the first mark settle before
        // the second tap.
        Screen.rowOf(suggestions, love.getClaim()).findViewById(R.id.wallFavoriteImageView).performClick();
        AppTestSupport.idle();
        Screen.rowOf(suggestions, hits.getClaim()).findViewById(R.id.wallFavoriteImageView).performClick();

        Screen.showPage(main, main.getString(R.string.favorites_tab_title));
        ListView list = main.findViewById(R.id.favoritesListView);
        // The list fills asynchronously, so the test waits for all three claims before counting
        // the rows.
        AppTestSupport.waitFor("the favourites", () -> AppTestSupport.visibleTexts(list).containsAll(Arrays.asList(
                BaseApplication.getPremiumRadio().getClaim(), hits.getClaim(), love.getClaim())));
        // There are three rows: the premium radio plus the two favourites, with no row for
        // anything else.
        assertEquals(3, list.getCount());
        assertEquals(BaseApplication.getPremiumRadio().getClaim(), AppTestSupport.visibleTexts(list).get(0));

        AppTestSupport.clickText(list, love.getClaim());
        assertEquals(love.getRadioId(), Screen.playingRadioId());
        // Love is played from this list, so the queue is the list, and next from Love lands on the
        // premium radio at its head.
        main.findViewById(R.id.miniPlayer).findViewById(R.id.next).performClick();
        assertEquals(BaseApplication.getPremiumRadio().getRadioId(), Screen.playingRadioId());

        // A long press, not a tap, asks to remove the row; the confirmation dialog names the radio
        // by its name rather than its claim.
        Screen.rowOf(list, hits.getClaim()).performLongClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.confirm_remove_fav, hits.getName()), confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The idle lets the removal reach both the stored favourites and the list's adapter before
        // the checks below.
        AppTestSupport.idle();
        // Favourites are stored as id strings. Only "1" and "4" remain, so Hits' id is gone and
        // the order of the rest is kept.
        assertEquals(Arrays.asList("1", "4"), Settings2.getInstance(main).getFavorites());
        assertEquals(2, list.getCount());
        assertTrue(!AppTestSupport.visibleTexts(list).contains(hits.getClaim()));
    }
}
