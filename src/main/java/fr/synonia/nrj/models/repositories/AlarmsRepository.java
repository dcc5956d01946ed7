package fr.synonia.nrj.models.repositories;

import android.database.SQLException;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import fr.synonia.nrj.db.DatabaseHelper;
import fr.synonia.nrj.models.Alarm;

import java.util.List;

/**
 * Couche d'acces à la base de donnée contenant les alarmes
 */
public class AlarmsRepository {
    /**
     * Null if the DAO lookup in the constructor threw; that error is only sent to Crashlytics.
     */
    Dao<Alarm, String> alarmsDao;

    public AlarmsRepository(DatabaseHelper databaseHelper) {
        try {
            this.alarmsDao = databaseHelper.getAlarmsDao();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Recuperer une alarme en fonction d'un jour de la semaine.
     *
     * @param dayOfWeek jour de la semaine
     * @return objet {@link Alarm} si une alarme est initialise pour ce jour, null sinon
     */
    public Alarm getByDayOfWeek(int dayOfWeek) {
        // Stays null both when no alarm exists for the day and when the query fails.
        Alarm alarm=null;
        try {
            QueryBuilder<Alarm, String> queryBuilder = alarmsDao.queryBuilder();
            queryBuilder.where().eq("day_of_week", dayOfWeek);
            PreparedQuery<Alarm> preparedQuery = queryBuilder.prepare();

            // Only the first matching row is returned; other alarms for the same day are ignored.
            alarm = alarmsDao.queryForFirst(preparedQuery);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return alarm;
    }

    /**
     * Recuperer les alarmes avec des horaires données
     * @param hour heure de l'alarme
     * @param minutes minutes de l'alarme
     * @return Liste de {@link Alarm} pour cet horaire, null en cas d'erreur
     */
    public List<Alarm> getByHourAndMinutes(int hour, int minutes) {
        // Null signals a query error; with no match, query returns an empty list instead.
        List<Alarm> alarms = null;
        try {
            QueryBuilder<Alarm, String> queryBuilder = alarmsDao.queryBuilder();
            queryBuilder.where().eq("hour", hour).and().eq("minute", minutes);
            PreparedQuery<Alarm> preparedQuery = queryBuilder.prepare();

            alarms = alarmsDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return alarms;
    }

    /**
     * Returns every stored alarm, or null if the query throws.
     */
    public List<Alarm> getAll() {
        List<Alarm> alarms = null;
        try {
            alarms = alarmsDao.queryForAll();
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }
        return alarms;
    }

    /**
     * Créer une alarme
     * @param alarm alarme à persister
     * @return 1 si la creation de l'alarme est réussie, 0 sinon
     */
    public int create(Alarm alarm) {
        // 0 is both the failure value and the "nothing written" count, since errors are logged and
        // not rethrown.
        int result = 0;

        try {
            result = alarmsDao.create(alarm);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Mettre à jour l'alarme
     * @param alarm alarme à persister
     * @return 1 si la mise à jour est réussie, 0 sinon
     */
    public int update(Alarm alarm) {
        // Returns the number of rows updated; 0 also covers an alarm whose id is not stored.
        int result = 0;

        try {
            result = alarmsDao.update(alarm);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Supprimer l'alarme
     * @param alarm alarme à supprimer
     * @return 1 si la supression est réussie, 0 sinon
     */
    public int delete(Alarm alarm) {
        // 0 when no row matched or when the delete threw.
        int result = 0;
        try {
            result = alarmsDao.delete(alarm);
        } catch (java.sql.SQLException e) {
            Crashlytics.logException(e);
        }
        return result;
    }
}
