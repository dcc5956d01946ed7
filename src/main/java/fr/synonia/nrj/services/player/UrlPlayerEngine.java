package fr.synonia.nrj.services.player;

/**
 * Plays a web radio stream straight from its URL: a MediaPlayerEngine that LocalPlayback keeps for
 * every web radio. Its release drops the MediaPlayer and the next reset takes a new one; while there
 * is none, it is not playing, has no length and ignores the volume.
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
    public void reset() {
        if (player == null) {
            createPlayer();
        } else {
            super.reset();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            super.release();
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
    public int getDuration() {
        return player == null ? 0 : super.getDuration();
    }
}
