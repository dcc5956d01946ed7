package fr.synonia.nrj.models.events;

/**
 * Posted when the navigation drawer closes.
 */
public class DrawerClosedEvent {
}
