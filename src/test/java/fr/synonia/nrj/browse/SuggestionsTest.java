/*
 * Checks the suggestions page. It shows the mood's label and radios, then the layout's selection,
 * in that order. Any radio played from it gets the mood's radios as the queue. The favourite mark
 * adds a radio at once, but removes it only after the confirmation dialog is accepted.
 */
package fr.synonia.nrj.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.List;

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
 * The suggestions page shows the radios of the mood (get_mood) under its label, then the
 * highlighted selection of the layout; a tap plays a radio with the mood's radios as queue, the
 * favourite mark adds a radio and removes it after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class SuggestionsTest {

    /**
     * Each test gets its own app setup through this rule.
     */
    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void moodAndSelectionRadiosArePlayedAndKeptAsFavourites() {
        Activity main = Screen.openHome();
        Screen.showPage(main, main.getString(R.string.suggestions_tab_title));
        WebRadios hits = BaseApplication.getWebRadio(2);
        WebRadios dance = BaseApplication.getWebRadio(3);
        WebRadios love = BaseApplication.getWebRadio(4);
        // Hits appears twice, once in the mood and once in the selection, so the expected texts
        // keep the duplicate.
        List<String> shown = Arrays.asList("Envie de danser", dance.getClaim(), hits.getClaim(),
                "Notre sélection", hits.getClaim(), love.getClaim());
        View page = main.findViewById(R.id.suggestionRecyclerView);
        AppTestSupport.waitFor("the mood and the selection", () -> {
            List<String> texts = AppTestSupport.visibleTexts(page);
            // retainAll drops every other text but keeps repeats and order, so the equality checks
            // both order and the duplicate.
            texts.retainAll(shown);
            return texts.equals(shown);
        });

        // Love is only in the selection, yet it plays from here.
        AppTestSupport.clickText(page, love.getClaim());
        assertEquals(love.getRadioId(), Screen.playingRadioId());
        // The queue is the mood's radios (Dance, Hits), whatever the list the radio was picked in.
        AppTestSupport.clickText(page, dance.getClaim());
        // After Dance, next gives Hits, the mood's next radio.
        main.findViewById(R.id.miniPlayer).findViewById(R.id.next).performClick();
        assertEquals(hits.getRadioId(), Screen.playingRadioId());

        Screen.rowOf(page, dance.getClaim()).findViewById(R.id.wallFavoriteImageView).performClick();
        // The mark stores the favourite at once, with no dialog.
        assertTrue(Settings2.getInstance(main).isFavorite(dance));
        AppTestSupport.idle();
        // After the idle the mark is fully opaque; the expected alpha 1 is compared with no
        // tolerance.
        assertEquals(1f, Screen.rowOf(page, dance.getClaim()).findViewById(R.id.wallFavoriteImageView).getAlpha(), 0);

        // A second tap on a favourite's mark asks to remove it, and the radio stays a favourite
        // until the dialog is accepted.
        Screen.rowOf(page, dance.getClaim()).findViewById(R.id.wallFavoriteImageView).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.confirm_remove_fav, dance.getName()), confirm.getContentView().getText().toString());
        assertTrue(Settings2.getInstance(main).isFavorite(dance));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.idle();
        assertFalse(Settings2.getInstance(main).isFavorite(dance));
    }
}
