package fr.synonia.nrj.models.events;

/**
 * Posted when the live starts.
 */
public class LiveStartedEvent {
}
