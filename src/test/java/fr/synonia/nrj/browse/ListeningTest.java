package fr.synonia.nrj.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.redshift.nrjmaurice.R;
import fr.synonia.nrj.AppTestSupport;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.db.AlarmDatabase;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.util.Settings2;

/**
 * J3: the listening page shows the song on air of the radio that plays, then the songs to come;
 * the song is rated once, and the radio is kept as a favourite and dropped again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class ListeningTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void songOnAirAndNextOnesAreShownRatedOnceAndTheRadioKept() {
        Activity main = Screen.openHome();
        WebRadios hits = BaseApplication.getWebRadio(2);
        Screen.showPage(main, main.getString(R.string.suggestions_tab_title));
        AppTestSupport.clickText(main.findViewById(R.id.suggestionRecyclerView), hits.getClaim());
        Screen.showPage(main, main.getString(R.string.listening_tab_title));

        View page = main.findViewById(R.id.listeningListView);
        AppTestSupport.waitFor("the song on air, then the next one", () -> {
            List<Metadata> songs = MetadatasService.getPlaylist(2).getMetadatas();
            List<String> texts = AppTestSupport.visibleTexts(page);
            int onAir = texts.indexOf(Screen.song(2).getTitle());
            return songs.size() == 6 && onAir >= 0 && texts.subList(onAir, texts.size()).containsAll(java.util.Arrays.asList(
                    songs.get(1).getTitle(), main.getString(R.string.listening_next)));
        });

        View like = page.findViewById(R.id.like);
        View dislike = page.findViewById(R.id.dislike);
        assertTrue(like.isEnabled() && dislike.isEnabled());
        Metadata rated = Screen.song(2);
        dislike.performClick();
        AppTestSupport.waitFor("the vote", () -> !like.isEnabled() && !dislike.isEnabled());
        assertNotNull(new AlarmDatabase(main).songDao.getById(rated.getSg()));

        View favourite = page.findViewById(R.id.listeningFavoriteButton);
        favourite.performClick();
        assertTrue(Settings2.getInstance(main).isFavorite(hits));
        AppTestSupport.idle();
        assertEquals(1f, page.findViewById(R.id.listeningFavoriteButton).getAlpha(), 0);
        page.findViewById(R.id.listeningFavoriteButton).performClick();
        assertFalse(Settings2.getInstance(main).isFavorite(hits));
    }
}
