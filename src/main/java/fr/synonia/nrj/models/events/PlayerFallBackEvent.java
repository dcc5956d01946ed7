package fr.synonia.nrj.models.events;

/**
 * Posted when the stream fails in a way that calls for the next stream of the radio.
 */
public class PlayerFallBackEvent {
}
