package fr.synonia.nrj.cast;

/**
 * Launches the receiver application once the cast API client is connected.
 */
interface CastLauncher {

    void launch();
}
