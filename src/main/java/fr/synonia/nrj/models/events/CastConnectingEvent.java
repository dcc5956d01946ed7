package fr.synonia.nrj.models.events;

/**
 * Posted when a cast connection starts (true) or ends (false).
 */
public class CastConnectingEvent {

    private final boolean connecting;

    public CastConnectingEvent(boolean connecting) {
        this.connecting = connecting;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
