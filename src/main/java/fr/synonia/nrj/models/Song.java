package fr.synonia.nrj.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.synonia.nrj.db.AlarmDatabase;

import java.sql.SQLException;

/**
 * A song the user liked or disliked, keyed by its song id (Metadata sg). Stored as a table by
 * SongRepository, so a rated song cannot be rated again.
 */
@DatabaseTable
public class Song {

    @DatabaseField(columnName = "id", id = true)
    private String id;
    @DatabaseField(columnName = "like")
    private boolean like;

    public Song() {
    }

    public Song(String id, boolean like) {
        this.id = id;
        this.like = like;
    }

    /**
     * Updates the stored rating of this song, or stores it when there is none.
     */
    public void save(AlarmDatabase database) throws SQLException {
        if (database.songDao.update(this) == 0 && database.songDao.create(this) == 0) {
            throw new SQLException("Song " + id + " not saved");
        }
    }
}
