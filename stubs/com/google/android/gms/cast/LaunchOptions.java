/*
 * Stand-in for Google Play services' cast LaunchOptions: whether a launch restarts a receiver
 * application that already runs, or joins it.
 */
package com.google.android.gms.cast;

public class LaunchOptions {

    private final boolean relaunchIfRunning;

    private LaunchOptions(boolean relaunchIfRunning) {
        this.relaunchIfRunning = relaunchIfRunning;
    }

    boolean getRelaunchIfRunning() {
        return relaunchIfRunning;
    }

    public static final class Builder {

        private boolean relaunchIfRunning;

        public Builder setRelaunchIfRunning(boolean relaunchIfRunning) {
            this.relaunchIfRunning = relaunchIfRunning;
            return this;
        }

        public LaunchOptions build() {
            return new LaunchOptions(relaunchIfRunning);
        }
    }
}
