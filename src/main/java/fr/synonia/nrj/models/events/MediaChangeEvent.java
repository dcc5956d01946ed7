package fr.synonia.nrj.models.events;

/**
 * Posted when the player gets another media.
 */
public class MediaChangeEvent {
}
