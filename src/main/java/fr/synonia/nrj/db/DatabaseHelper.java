/*
 * Creates and upgrades the SQLite file nrj.db through OrmLite, with one table for each class in
 * TABLES, and hands out String-keyed DAOs for them. onCreate builds the tables, and onUpgrade
 * drops them all and then calls onCreate, so any version change wipes the stored alarms,
 * favourites, songs and radios. Every OrmLite java.sql.SQLException is rethrown as the unchecked
 * android.database.SQLException.
 */
package fr.synonia.nrj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.models.Favorite;
import fr.synonia.nrj.models.Song;
import fr.synonia.nrj.models.WebRadios;

/**
 * The app's SQLite database, with one table per stored model. Its DAO getters report failures as
 * android.database.SQLException, the exception the repositories catch.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "nrj.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which deletes all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * A new stored model must be listed here to get a table on create and on upgrade.
     */
    private static final Class<?>[] TABLES = {Alarm.class, Favorite.class, Song.class, WebRadios.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (java.sql.SQLException e) {
            throw new android.database.SQLException("Cannot create the tables", e);
        }
    }

    /**
     * There is only one version so far: an upgrade starts again from empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a table missing from an older file does not
                // stop the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (java.sql.SQLException e) {
            throw new android.database.SQLException("Cannot drop the tables", e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<Alarm, String> getAlarmsDao() {
        return dao(Alarm.class);
    }

    public Dao<Favorite, String> getFavoritesDao() {
        return dao(Favorite.class);
    }

    public Dao<Song, String> getSongsDao() {
        return dao(Song.class);
    }

    public Dao<WebRadios, String> getWebRadiosDao() {
        return dao(WebRadios.class);
    }

    /**
     * Shared by the four getters so that each wraps the checked exception the same way, with the
     * table's class named in the message.
     */
    private <T> Dao<T, String> dao(Class<T> table) {
        try {
            return getDao(table);
        } catch (java.sql.SQLException e) {
            throw new android.database.SQLException("Cannot open the table of " + table.getSimpleName(), e);
        }
    }
}
