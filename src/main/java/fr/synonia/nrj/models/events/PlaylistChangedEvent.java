/*
 * Carries a changed Playlist as an immutable event and logs its id as a warning when built.
 */
package fr.synonia.nrj.models.events;

import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.util.Logger;

public class PlaylistChangedEvent {

    private final Playlist playlist;

    public PlaylistChangedEvent(Playlist playlist) {

        // A null playlist throws here, before the field is ever set.
        Logger.logWarning("PlaylistChangedEvent", "POST NEW PlaylistChangedEvent " + playlist.getId());

        this.playlist = playlist;

    }

    public Playlist getPlaylist() {

        return playlist;

    }

}
