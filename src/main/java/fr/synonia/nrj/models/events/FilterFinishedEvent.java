package fr.synonia.nrj.models.events;

/**
 * Posted when the frequencies list has been filtered.
 */
public class FilterFinishedEvent {
}
