package fr.synonia.nrj.models.events;

/**
 * Posted when no stream of any radio can be played.
 */
public class NoRadioFallBackEvent {
}
