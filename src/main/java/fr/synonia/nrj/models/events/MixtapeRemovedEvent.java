package fr.synonia.nrj.models.events;

/**
 * Posted when a saved mixtape is deleted.
 */
public class MixtapeRemovedEvent {
}
