package fr.synonia.nrj.models.events;

/**
 * Posted when the media being played reaches its end.
 */
public class PlayingCompletionEvent {
}
