package fr.synonia.nrj.models.events;

/**
 * Posted when the user declines to log in.
 */
public class NoThanksButtonClickedEvent {
}
