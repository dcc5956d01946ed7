package fr.synonia.nrj.models.events;

/**
 * Posted when the navigation drawer opens.
 */
public class DrawerOpenedEvent {
}
