package fr.synonia.nrj.models.events;

/**
 * Posted after each now-playing poll, so the car browsing screens refresh.
 */
public class AutoMetadataEvent {
}
