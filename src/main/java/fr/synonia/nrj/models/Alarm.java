package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.synonia.nrj.db.AlarmDatabase;

import java.sql.SQLException;

/**
 * The alarm of one day of the week (at most one per day: the day is its key). Stored as a table
 * by AlarmsRepository. Parcelable only: the editor's result is a HashMap of alarms put as a
 * Serializable extra, and a Parcel writes a map's values as Parcelables, so the alarms need not be
 * Serializable too (which would make putExtra(String, Alarm) ambiguous).
 */
@DatabaseTable
public class Alarm implements Parcelable {

    @DatabaseField(columnName = "id", id = true)
    private String id;
    /**
     * Calendar.DAY_OF_WEEK value, 1 (Sunday) to 7.
     */
    @DatabaseField(columnName = "day_of_week")
    private int dayOfWeek;
    @DatabaseField(columnName = "hour")
    private int hour;
    @DatabaseField(columnName = "minute")
    private int minute;
    @DatabaseField(columnName = "activated")
    private boolean activated;

    public Alarm() {
    }

    public static Alarm newInstance(int dayOfWeek, int hour, int minute, boolean activated) {
        Alarm alarm = new Alarm();
        alarm.id = String.valueOf(dayOfWeek);
        alarm.dayOfWeek = dayOfWeek;
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.activated = activated;
        return alarm;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * Updates the stored alarm of this day, or stores it when there is none.
     */
    public void save(AlarmDatabase database) throws SQLException {
        if (database.alarmDao.update(this) == 0 && database.alarmDao.create(this) == 0) {
            throw new SQLException("Alarm " + id + " not saved");
        }
    }

    public void delete(AlarmDatabase database) throws SQLException {
        database.alarmDao.delete(this);
    }

    protected Alarm(Parcel in) {
        id = in.readString();
        dayOfWeek = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        activated = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(dayOfWeek);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeByte((byte) (activated ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
