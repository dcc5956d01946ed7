package fr.synonia.nrj.models.events;

/**
 * Posted when the stored alarms change.
 */
public class AlarmChangedEvent {
}
