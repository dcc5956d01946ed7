/*
 * Stand-in for the AT Internet tracker's rich media player: it hands out the on-demand and live
 * audios whose actions the tracker records.
 */
package com.atinternet.tracker;

public class MediaPlayer {

    private final Tracker tracker;

    MediaPlayer(Tracker tracker) {
        this.tracker = tracker;
    }

    public Audios Audios() {
        return new Audios();
    }

    public LiveAudios LiveAudios() {
        return new LiveAudios();
    }

    public class Audios {

        public RichMedia add(String name, int duration) {
            return new RichMedia(tracker, "audio", name, duration);
        }
    }

    public class LiveAudios {

        public RichMedia add(String name) {
            return new RichMedia(tracker, "liveAudio", name, 0);
        }
    }
}
