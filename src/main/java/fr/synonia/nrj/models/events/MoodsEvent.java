package fr.synonia.nrj.models.events;

/**
 * Posted when the mood is loaded.
 */
public class MoodsEvent {
}
