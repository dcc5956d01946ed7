package fr.synonia.nrj.models.events;

/**
 * Posted when the mixtapes on offer are loaded.
 */
public class MixtapesEvent {
}
