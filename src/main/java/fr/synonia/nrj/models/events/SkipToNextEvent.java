package fr.synonia.nrj.models.events;

/**
 * Posted when the player is asked for the next media.
 */
public class SkipToNextEvent {
}
