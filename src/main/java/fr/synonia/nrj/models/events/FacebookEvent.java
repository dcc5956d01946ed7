package fr.synonia.nrj.models.events;

/**
 * Posted when Facebook sharing is switched on or off.
 */
public class FacebookEvent {

    private final boolean enabled;

    public FacebookEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
