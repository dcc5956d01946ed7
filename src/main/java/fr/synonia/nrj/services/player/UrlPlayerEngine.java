package fr.synonia.nrj.services.player;

/**
 * Plays a web radio stream straight from its URL: a MediaPlayerEngine, with its names and crossed
 * events, that LocalPlayback keeps for every web radio. So its pause (release) drops the
 * MediaPlayer and the next start (reset) takes a new one; while there is none, it is not playing,
 * has no length and ignores the volume.
 */
class UrlPlayerEngine extends MediaPlayerEngine {

    /**
     * The url is the stream the engine is first built for; LocalPlayback hands it over through
     * setDataSource, as for every later stream.
     */
    public UrlPlayerEngine(NRJPlayerService service, String url) {
        super(service);
    }

    @Override
    public void start() {
        if (player == null) {
            createPlayer();
        } else {
            super.start();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            super.pause();
            player = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && super.isPlaying();
    }

    @Override
    public void setVolume(float vleft, float vright) {
        if (player != null) {
            super.setVolume(vleft, vright);
        }
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : super.getCurrentPosition();
    }
}
