/*
 * Stand-in for the AT Internet tracker's RichMedia: one audio, whose play, pause and stop the
 * tracker records.
 */
package com.atinternet.tracker;

public class RichMedia {

    private final Tracker tracker;
    private final String type;
    private final String name;
    private final int duration;

    RichMedia(Tracker tracker, String type, String name, int duration) {
        this.tracker = tracker;
        this.type = type;
        this.name = name;
        this.duration = duration;
    }

    public void sendPlay(int refreshDuration) {
        send("play refresh=" + refreshDuration);
    }

    public void sendPause() {
        send("pause");
    }

    public void sendStop() {
        send("stop");
    }

    private void send(String action) {
        tracker.record("richmedia " + action + " type=" + type + " name=" + name + " duration=" + duration);
    }
}
