package fr.synonia.nrj.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import fr.synonia.nrj.models.repositories.AlarmsRepository;
import fr.synonia.nrj.models.repositories.SongRepository;

/**
 * Entry point to the stored alarms and rated songs, over the app's one shared DatabaseHelper.
 */
public class AlarmDatabase {

    public final AlarmsRepository alarmDao;
    public final SongRepository songDao;

    public AlarmDatabase(Context context) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context.getApplicationContext(), DatabaseHelper.class);
        alarmDao = new AlarmsRepository(helper);
        songDao = new SongRepository(helper);
    }
}
