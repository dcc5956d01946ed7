package fr.synonia.nrj.models.events;

/**
 * Posted when the app is opened by an alarm, so the alarm screen starts its radio.
 */
public class AlarmPlayEvent {
}
