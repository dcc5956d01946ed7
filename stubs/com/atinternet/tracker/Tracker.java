/*
 * Stand-in for the AT Internet tracker: it records in memory, in order, each hit it is given to
 * send (screens on dispatch, gestures, publisher touches and impressions, rich media actions) and
 * writes it to the device log. It sends nothing. Custom variables and custom objects go with the
 * next dispatch.
 */
package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every hit passes through record, which puts the configured site in front and adds it to hits;
 * screens, custom variables and custom objects wait in the pending collections until dispatch,
 * which clears all three even when no screen is pending, so variables added without a screen are
 * dropped.
 */
public class Tracker {

    private static final String TAG = "ATInternet";

    private final Map<String, Object> configuration;
    private final List<String> hits = new ArrayList<>();
    private final List<Screen> pendingScreens = new ArrayList<>();
    private final Map<Integer, String> pendingCustomVars = new HashMap<>();
    private final List<Map<String, Object>> pendingCustomObjects = new ArrayList<>();

    /**
     * The context is ignored here, unlike the AT Internet tracker, which uses it; of the copied
     * configuration, only the "site" key is ever read.
     */
    public Tracker(Context context, HashMap<String, Object> configuration) {
        this.configuration = new HashMap<>(configuration);
    }

    /**
     * The hits recorded so far, oldest first.
     */
    public List<String> getHits() {
        // Gives the live list, not a copy, so later hits show up in it.
        return hits;
    }

    void record(String hit) {
        String line = "site=" + configuration.get("site") + " " + hit;
        hits.add(line);
        Log.d(TAG, line);
    }

    public MediaPlayers Players() {
        return new MediaPlayers();
    }

    public Gestures Gestures() {
        return new Gestures();
    }

    public Screens Screens() {
        return new Screens();
    }

    public CustomVars CustomVars() {
        return new CustomVars();
    }

    public CustomObjects CustomObjects() {
        return new CustomObjects();
    }

    public Publishers Publishers() {
        return new Publishers();
    }

    /**
     * Sends the screens added since the last dispatch, each with the pending custom variables and
     * objects.
     */
    public void dispatch() {
        for (Screen screen : pendingScreens) {
            record("screen name=" + screen.name + " chapter1=" + screen.chapter1 + " chapter2=" + screen.chapter2
                    + " level2=" + screen.level2 + " customVars=" + pendingCustomVars + " customObjects=" + pendingCustomObjects);
        }
        pendingScreens.clear();
        pendingCustomVars.clear();
        pendingCustomObjects.clear();
    }

    public class MediaPlayers {

        public MediaPlayer add() {
            return new MediaPlayer(Tracker.this);
        }
    }

    public class Gestures {

        public Gesture add(String name) {
            return new Gesture(name, null, null);
        }

        public Gesture add(String name, String chapter1) {
            return new Gesture(name, chapter1, null);
        }

        public Gesture add(String name, String chapter1, String chapter2) {
            return new Gesture(name, chapter1, chapter2);
        }
    }

    public class Gesture {

        private final String name;
        private final String chapter1;
        private final String chapter2;
        private int level2;

        Gesture(String name, String chapter1, String chapter2) {
            this.name = name;
            this.chapter1 = chapter1;
            this.chapter2 = chapter2;
        }

        public Gesture setLevel2(int level2) {
            this.level2 = level2;
            return this;
        }

        public void sendTouch() {
            record("gesture touch name=" + name + " chapter1=" + chapter1 + " chapter2=" + chapter2 + " level2=" + level2);
        }
    }

    public class Screens {

        /**
         * Adds a screen to send on the next dispatch.
         */
        public Screen add(String name, String chapter1, String chapter2) {
            Screen screen = new Screen(name, chapter1, chapter2);
            pendingScreens.add(screen);
            return screen;
        }
    }

    public class Screen {

        private final String name;
        private final String chapter1;
        private final String chapter2;
        private int level2;

        Screen(String name, String chapter1, String chapter2) {
            this.name = name;
            this.chapter1 = chapter1;
            this.chapter2 = chapter2;
        }

        public Screen setLevel2(int level2) {
            this.level2 = level2;
            return this;
        }
    }

    public class CustomVars {

        public void add(int varId, String value, CustomVar.CustomVarType type) {
            pendingCustomVars.put(varId, type + ":" + value);
        }
    }

    public class CustomObjects {

        public void add(Map<String, Object> object) {
            pendingCustomObjects.add(new HashMap<>(object));
        }
    }

    public class Publishers {

        public Publisher add(String campaignCreation) {
            return new Publisher(campaignCreation);
        }
    }

    public class Publisher {

        private final String creation;
        private String campaignId;

        Publisher(String creation) {
            this.creation = creation;
        }

        public Publisher setCampaignId(String campaignId) {
            this.campaignId = campaignId;
            return this;
        }

        public void sendTouch() {
            record("publisher touch creation=" + creation + " campaign=" + campaignId);
        }

        public void sendImpression() {
            record("publisher impression creation=" + creation + " campaign=" + campaignId);
        }
    }
}
