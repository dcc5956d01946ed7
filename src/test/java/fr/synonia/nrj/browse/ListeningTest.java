/*
 * Checks the listening page. After Hits is played from the suggestions page, the listening page
 * shows the song on air. Below it come the next-songs label and the title at index 1 of the
 * playlist the app polls for Hits. The wait holds only once the polled playlist has six entries.
 */
package fr.synonia.nrj.browse;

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
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.services.player.MetadatasService;

/**
 * The listening page shows the song on air of the radio that plays, then the songs to come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h880dp")
public class ListeningTest {

    @Rule
    public AppTestSupport support = new AppTestSupport();

    @Test
    public void songOnAirAndNextOnesAreShown() {
        Activity main = Screen.openHome();
        WebRadios hits = BaseApplication.getWebRadio(2);
        Screen.showPage(main, main.getString(R.string.suggestions_tab_title));
        // Hits is started from the suggestions page so that the listening page follows a radio
        // other than the premium one.
        AppTestSupport.clickText(main.findViewById(R.id.suggestionRecyclerView), hits.getClaim());
        Screen.showPage(main, main.getString(R.string.listening_tab_title));

        View page = main.findViewById(R.id.listeningListView);
        // Each check reads the playlist and the visible texts afresh, because both keep updating
        // while the radio plays.
        AppTestSupport.waitFor("the song on air, then the next one", () -> {
            List<Metadata> songs = MetadatasService.getPlaylist(2).getMetadatas();
            List<String> texts = AppTestSupport.visibleTexts(page);
            int onAir = texts.indexOf(Screen.song(2).getTitle());
            // Only texts at or after the song on air are searched, so the label and the next title
            // must come after it.
            return songs.size() == 6 && onAir >= 0 && texts.subList(onAir, texts.size()).containsAll(java.util.Arrays.asList(
                    songs.get(1).getTitle(), main.getString(R.string.listening_next)));
        });
    }
}
