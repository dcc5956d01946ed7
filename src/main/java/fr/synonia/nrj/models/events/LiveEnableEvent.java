package fr.synonia.nrj.models.events;

/**
 * Posted when a live video is on (promotion or live window).
 */
public class LiveEnableEvent {
}
