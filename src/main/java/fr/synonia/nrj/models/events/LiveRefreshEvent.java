package fr.synonia.nrj.models.events;

/**
 * Posted when a live date is reached, so the live page refreshes.
 */
public class LiveRefreshEvent {
}
