package fr.synonia.nrj.models;

import java.util.ArrayList;

/**
 * The live videos (get_video_replay); the first one is the live the app shows. JSON object:
 * {"videos":[{@link LiveVideo}...]}.
 */
public class LiveVideos {

    private ArrayList<LiveVideo> videos;

    public ArrayList<LiveVideo> getVideos() {
        return videos;
    }
}
