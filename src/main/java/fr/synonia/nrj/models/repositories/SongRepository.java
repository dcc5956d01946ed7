package fr.synonia.nrj.models.repositories;

import android.database.SQLException;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import fr.synonia.nrj.db.DatabaseHelper;
import fr.synonia.nrj.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Couche d'acces à la base de donnée contenant les chansons
 */
public class SongRepository {
    /**
     * Null if the DAO lookup in the constructor threw; that error is only sent to Crashlytics.
     */
    Dao<Song, String> songsDao;

    public SongRepository(DatabaseHelper databaseHelper) {
        try {
            this.songsDao = databaseHelper.getSongsDao();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Recuperer une chanson par son id
     *
     * @param id identifiant de la chanson
     * @return la chanson associé à l'identifiant
     */
    public Song getById(String id) {
        // Null when the id is unknown or when the query fails.
        Song song=null;
        try {
            QueryBuilder<Song, String> queryBuilder = songsDao.queryBuilder();
            queryBuilder.where().eq("id", id);
            PreparedQuery<Song> preparedQuery = queryBuilder.prepare();

            song = songsDao.queryForFirst(preparedQuery);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return song;
    }

    /**
     * Recuperer les chansons en fonction de si elles ont été aimées ou non
     *
     * @param like Recuperer les chansons aimées ou non
     * @return liste des chansons aimées ou non
     */
    public ArrayList<Song> getLikes(boolean like) {
        ArrayList<Song> results = null;

        try {
            QueryBuilder<Song,String> queryBuilder = songsDao.queryBuilder();
            // Filters on the boolean "like" column: true returns liked songs, false all the
            // others.
            queryBuilder.where().eq("like", like);
            PreparedQuery<Song> preparedQuery = queryBuilder.prepare();

            // Copied into an ArrayList to match the return type; on error results stays null, so
            // callers must check before iterating.
            results = new ArrayList<>(songsDao.query(preparedQuery));
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return results;
    }

    /**
     * Récuperer toutes les chansons
     * @return liste de chansons
     */
    public List<Song> getAll() {
        // Null on error; an empty table gives an empty list.
        List<Song> songs = null;
        try {
            songs = songsDao.queryForAll();
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }
        return songs;
    }

    /**
     * Créer la chanson
     * @param song chanson à persister
     * @return 1 si la creation de la chanson est réussie, 0 sinon
     */
    public int create(Song song) {
        // 0 both when nothing is written and when an exception was logged.
        int result = 0;

        try {
            result = songsDao.create(song);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Mettre à jour la chanson
     * @param song chanson à mettre à jour
     * @return 1 si la mise à jour est réussie, 0 sinon
     */
    public int update(Song song) {
        // Returns the number of rows updated; 0 also covers a song whose id is not stored.
        int result = 0;

        try {
            result = songsDao.update(song);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Supprimer une chanson
     * @param song chanson à supprimer
     * @return 1 si la suppression est réussie, 0 sinon
     */
    public int delete(Song song) {
        // 0 when no row matched or when the delete threw.
        int result = 0;
        try {
            result = songsDao.delete(song);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }
        return result;
    }

}
