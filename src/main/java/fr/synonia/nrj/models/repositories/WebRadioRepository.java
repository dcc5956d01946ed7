package fr.synonia.nrj.models.repositories;

import android.database.SQLException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import fr.synonia.nrj.db.DatabaseHelper;
import fr.synonia.nrj.models.WebRadios;

import java.util.List;

/**
 * Couche d'acces à la base de donnée à la collection des webradios
 */
public class WebRadioRepository {

    /**
     * Null if the DAO lookup in the constructor threw; that error is only sent to Crashlytics.
     */
    Dao<WebRadios, String> radioDao;

    /**
     * getPremium returns this value without querying whenever it is non-null.
     */
    WebRadios premium;


    public WebRadioRepository(DatabaseHelper helper) {
        try {
            this.radioDao = helper.getWebRadiosDao();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Recuperer la webradio Premium
     * @return webradio Premium
     */
    public WebRadios getPremium() {

        // A non-null cached value skips the database query entirely.
        if (this.premium != null) {
            return this.premium;
        }

        WebRadios premium = null;

        try {
            QueryBuilder<WebRadios, String> queryBuilder = radioDao.queryBuilder();
            // Only the first row flagged is_premium is returned; null if none or on error.
            queryBuilder.where().eq("is_premium", true);
            PreparedQuery<WebRadios> preparedQuery = queryBuilder.prepare();

            premium = radioDao.queryForFirst(preparedQuery);

        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return premium;
    }

    /**
     * Récuperer une webradio par son identifiant de webradio
     * @param radioId id du webradio
     * @return objet de type {@link WebRadios}
     */
    public WebRadios getByRadioId(int radioId) {
        WebRadios radio=null;

        try {
            QueryBuilder<WebRadios, String> queryBuilder = radioDao.queryBuilder();
            // The radio id is compared as text, e.g. 7 becomes "7".
            queryBuilder.where().eq("radio_id", String.valueOf(radioId));
            PreparedQuery<WebRadios> preparedQuery = queryBuilder.prepare();

            radio = radioDao.queryForFirst(preparedQuery);

        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return radio;
    }

    /**
     * Recuperer une webradio par son id
     * @param id id de la webradio
     * @return objet {@link WebRadios}
     */
    public WebRadios getById(int id) {
        WebRadios radio=null;

        try {
            QueryBuilder<WebRadios, String> queryBuilder = radioDao.queryBuilder();
            // The id is compared as text, like radio_id above.
            queryBuilder.where().eq("id", String.valueOf(id));
            PreparedQuery<WebRadios> preparedQuery = queryBuilder.prepare();

            radio = radioDao.queryForFirst(preparedQuery);

        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return radio;
    }

    /**
     * Récupérer la liste des webradios
     * @return liste des webradios
     */
    public List<WebRadios> getAll() {
        // Null on error; an empty table gives an empty list.
        List<WebRadios> radios = null;
        try {
            QueryBuilder<WebRadios, String> queryBuilder = radioDao.queryBuilder();
            // Ascending idx order; orderBy returns the same builder, so reassigning it changes
            // nothing.
            queryBuilder = queryBuilder.orderBy("idx", true);
            radios = queryBuilder.query();
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }
        return radios;
    }

    /**
     * Créer une webradio
     * @param radios object de la webradio à créer
     * @return 1 si la creation est réussie, 0 sinon
     */
    public int create(WebRadios radios) {
        int result = 0;

        try {
            result = radioDao.create(radios);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Mettre à jour une webradio
     * @param radios object de la webradio à mettre à jour
     * @return 1 si la mise à jour est réussie, 0 sinon
     */
    public int update(WebRadios radios) {
        int result = 0;

        try {
            result = radioDao.update(radios);
            // Logs the number of affected rows, which is 0 when no row has this id.
            Log.i("", result + " rows affected ");
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Supprimer une webradio
     * @param radios object de la webradio à supprimer
     * @return 1 si la suppression est réussie, 0 sinon
     */
    public int delete(WebRadios radios) {
        int result = 0;
        try {
            result = radioDao.delete(radios);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    /**
     * Removes every webradio row; on failure the error is only logged and the table may keep its
     * rows.
     */
    public void deleteAll() {

        try {
            DeleteBuilder<WebRadios, String> deleteBuilder = radioDao.deleteBuilder();
            deleteBuilder.delete();
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

    }


    /**
     * Removes only rows whose idx is null; rows with any idx, including 0, are kept.
     */
    public void deleteOldOnes() {

        try {
            DeleteBuilder<WebRadios, String> deleteBuilder = radioDao.deleteBuilder();
            deleteBuilder.where().isNull("idx");
            // Without the where clause above, this delete would empty the whole table, as
            // deleteAll does.
            deleteBuilder.delete();
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

    }


}
