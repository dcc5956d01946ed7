package fr.synonia.nrj.models;

/**
 * A radio put forward by a {@link Genre}, built by GenreTypeAdapter from one radio id of the
 * genre's "highlightWebRadios" array.
 */
public class GenreRadio {

    private final int webradio;

    public GenreRadio(int webradio) {
        this.webradio = webradio;
    }

    /**
     * The radio id of the web radio.
     */
    public int getWebradio() {
        return webradio;
    }
}
