package fr.synonia.nrj.models;

import java.util.ArrayList;

/**
 * The app set-up (get_mobile_setup). JSON object: {"webRadioses":[{@link WebRadios}...],
 * "repeatPremium":int, "radioPics", "songPics", "playerPics", "playerApi", "newsApi"} where the
 * last five are base URLs ending with "/".
 */
public class Setup {

    private ArrayList<WebRadios> webRadioses;
    private int repeatPremium;
    private String radioPics;
    private String songPics;
    private String playerPics;
    private String playerApi;
    private String newsApi;

    public ArrayList<WebRadios> getWebRadioses() {
        return webRadioses;
    }

    public int getRepeatPremium() {
        return repeatPremium;
    }

    public String getRadioPics() {
        return radioPics;
    }

    public String getSongPics() {
        return songPics;
    }

    public String getPlayerPics() {
        return playerPics;
    }

    public String getPlayerApi() {
        return playerApi;
    }

    public String getNewsApi() {
        return newsApi;
    }
}
