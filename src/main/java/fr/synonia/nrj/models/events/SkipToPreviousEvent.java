package fr.synonia.nrj.models.events;

/**
 * Posted when the player is asked for the previous media.
 */
public class SkipToPreviousEvent {
}
