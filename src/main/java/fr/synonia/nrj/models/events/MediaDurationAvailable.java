package fr.synonia.nrj.models.events;

/**
 * Posted when the duration of the media being played is known.
 */
public class MediaDurationAvailable {
}
