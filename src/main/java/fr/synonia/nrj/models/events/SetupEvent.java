package fr.synonia.nrj.models.events;

/**
 * Posted when the set-up (radios) is loaded.
 */
public class SetupEvent {
}
