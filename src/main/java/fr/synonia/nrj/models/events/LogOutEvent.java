package fr.synonia.nrj.models.events;

/**
 * Posted when the user logs out.
 */
public class LogOutEvent {
}
