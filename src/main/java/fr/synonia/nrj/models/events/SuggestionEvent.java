package fr.synonia.nrj.models.events;

import fr.synonia.nrj.models.WebRadios;

/**
 * Posted when a suggested radio is picked.
 */
public class SuggestionEvent {

    private final WebRadios webRadio;

    public SuggestionEvent(WebRadios webRadio) {
        this.webRadio = webRadio;
    }

    public WebRadios getWebRadio() {
        return webRadio;
    }
}
