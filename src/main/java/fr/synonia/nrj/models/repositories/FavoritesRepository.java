package fr.synonia.nrj.models.repositories;

import android.database.SQLException;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import fr.synonia.nrj.db.DatabaseHelper;
import fr.synonia.nrj.models.Favorite;

import java.util.List;

/**
 * Couche d'accès aux données contenant les favoris
 */
public class FavoritesRepository {

    /**
     * Null if the DAO lookup in the constructor threw; that error is only sent to Crashlytics.
     */
    Dao<Favorite, String> favoritesDao;

    public FavoritesRepository(DatabaseHelper helper) {
        try {
            this.favoritesDao = helper.getFavoritesDao();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Récuperer le favori par son id
     * @param id id du favori
     * @return objet {@link Favorite}
     */
    public Favorite getById(int id) {
        // Null when no favorite has this id or when the query fails.
        Favorite cursor=null;

        try {
            QueryBuilder<Favorite, String> queryBuilder = favoritesDao.queryBuilder();
            // The id is compared as text, e.g. 42 becomes "42".
            queryBuilder.where().eq("id", String.valueOf(id));
            PreparedQuery<Favorite> preparedQuery = queryBuilder.prepare();

            cursor = favoritesDao.queryForFirst(preparedQuery);

        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return cursor;
    }

    /**
     * Récuperer un favori par son identifiant de webradio
     * @param webRadioId id de la radio
     * @return objet {@link Favorite}
     */
    public Favorite getByWebRadioId(int webRadioId) {
        Favorite cursor=null;

        try {
            QueryBuilder<Favorite, String> queryBuilder = favoritesDao.queryBuilder();
            // Unlike getById, the webradio id is passed as an int, not as text.
            queryBuilder.where().eq("webradio", webRadioId);
            PreparedQuery<Favorite> preparedQuery = queryBuilder.prepare();

            // Only the first favorite for this webradio is returned.
            cursor = favoritesDao.queryForFirst(preparedQuery);

        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return cursor;
    }

    public List<Favorite> getAll() {
        // Null on error; an empty table gives an empty list.
        List<Favorite> favorites = null;
        try {
            favorites = favoritesDao.queryForAll();
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }
        return favorites;
    }

    /**
     * Créer le favori
     * @param favorite favori à persister
     * @return 1 si la creation est réussie, 0 sinon
     */
    public int create(Favorite favorite) {
        // 0 both when nothing is written and when an exception was logged.
        int result = 0;

        try {
            result = favoritesDao.create(favorite);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Mettre à jour le favori
     * @param favorite favori à mettre à jour
     * @return 1 si la mise à jour est réussie, 0 sinon
     */
    public int update(Favorite favorite) {
        // Returns the number of rows updated; 0 also covers a favorite whose id is not stored.
        int result = 0;

        try {
            result = favoritesDao.update(favorite);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Supprimer le favori
     * @param favorite favori à supprimer
     * @return 1 si la suppression est réussie, 0 sinon
     */
    public int delete(Favorite favorite) {
        // 0 when no row matched or when the delete threw.
        int result = 0;
        try {
            result = favoritesDao.delete(favorite);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }
        return result;
    }


}
