package fr.synonia.nrj.models.events;

/**
 * Posted once the app layout (AppInfos) is loaded.
 */
public class AppInfosEvent {
}
