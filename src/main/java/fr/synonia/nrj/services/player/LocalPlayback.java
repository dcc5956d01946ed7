/*
 * Plays the current track through an AbstractPlayer engine and keeps playback state, audio focus,
 * a noisy-audio receiver and a Wi-Fi lock in step with it. setMedia picks the source by media
 * type: web radio goes either to a UrlPlayerEngine or to a MediaPlayerEngine fed by
 * IcyStreamThread; jingles come from a raw resource; anything else is played from its URL.
 * IcyStreamThread relays the upstream stream to a loopback socket that the player reads, and
 * consumes the ICY metadata blocks so they never reach it. Engine callbacks come back here and
 * drive applyAudioFocus, which starts, ducks, pauses or stops playback. State changes go to the
 * PlaybackListener, and a Handler task reports the position every second.
 */
package fr.synonia.nrj.services.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.models.events.PlayerFallBackEvent;
import fr.redshift.nrjmaurice.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

@SuppressLint("InlinedApi")
class LocalPlayback implements
        AudioManager.OnAudioFocusChangeListener,
        AbstractPlayer.CompletionListener,
        AbstractPlayer.ErrorListener,
        AbstractPlayer.PreparedListener,
        AbstractPlayer.SeekCompleteListener,
        PlaybackControl {

    /**
     * Values of audioFocusState. FOCUSED plays at full volume, CAN_DUCK keeps playing at volume
     * 0.2, and NO_DUCK stops web radio or pauses other media if it is playing.
     */
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    /**
     * Used as a metadata key as well as a value: setMedia reads the media type stored under this
     * key, then compares it with this constant and with CUSTOM_MEDIA_TYPE_JINGLE.
     */
    private static final String CUSTOM_MEDIA_TYPE_WEBRADIO = "CUSTOM_MEDIA_TYPE_WEBRADIO";
    private static final String CUSTOM_MEDIA_TYPE_JINGLE = "CUSTOM_MEDIA_TYPE_JINGLE";

    private NRJPlayerService service;
    private AbstractPlayer player;
    /**
     * Last known position in ms. getPosition falls back to it when there is no player, and
     * applyAudioFocus compares it with the player's position to choose between starting directly
     * and seeking first.
     */
    private volatile int position;
    private volatile String mediaId;
    private final AudioManager audioManager;
    private PlaybackListener listener;

    private final WifiManager.WifiLock wifiLock;

    /**
     * Set by setMedia, and by a focus loss that cannot duck while playing. applyAudioFocus clears
     * it once focus allows playback. While it is set, isPlaying reports true, so the progress task
     * keeps running and the noisy receiver still pauses.
     */
    private boolean playRequested;
    private volatile boolean receiverRegistered;
    /**
     * A PlaybackStateCompat STATE_ value. The relay thread also reads it once per byte to know
     * when to stop.
     */
    private int state;
    private String mediaType;
    private String sourceUrl;
    private String mimeType;

    private int duration;
    /**
     * Loopback server the relay thread creates on first use. setMedia closes it before each new
     * web radio relay, and destroy closes it too.
     */
    private ServerSocket serverSocket;
    private Thread proxyThread;

    private int audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;

    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * When output is about to become noisy (for example, headphones are unplugged) during
     * playback, this sends action_pause to the service rather than calling pause() directly.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isPlaying()) {
                    Intent i = new Intent(context, NRJPlayerService.class);
                    i.setAction("action_pause");
                    service.startService(i);
                }
            }
        }
    };

    /**
     * Created on the thread that builds this object, so progressTask runs on that thread's looper.
     */
    private Handler handler = new Handler();

    public LocalPlayback(NRJPlayerService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

        WifiManager wm = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
        // The lock is only created here. setMedia acquires it, and releasePlayer and stop release
        // it.
        this.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
    }

    /**
     * Each run connects upstream once and serves a single local client: the player, which setMedia
     * points at the same loopback port.
     */
    private class IcyStreamThread extends Thread {

        /**
         * A one-byte buffer makes each read return at most one byte, so the bytes counter counts
         * bytes exactly and reaches metaint right at a metadata block.
         */
        byte[] buffer = new byte[1];

        @Override
        public void run() {
            Socket s = null;
            Socket s2 = null;
            try {
                int port = BaseApplication.getAppContext().getResources().getInteger(R.integer.player_socket_port);
                if (serverSocket == null) {
                    // Bound to loopback only, so only on-device clients can connect. It is reused
                    // by later relay threads until it is closed.
                    serverSocket = new ServerSocket(port, 0, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
                }
                ServerSocket server = serverSocket;
                // Redirects are resolved first because the raw socket below cannot follow them.
                // The request is plain HTTP/1.0, and the Icy-MetaData header asks the server to
                // interleave metadata with the audio.
                URL url = new URL(resolveRedirect(sourceUrl));
                // getPort returns -1 when the URL has no explicit port, so the scheme's default
                // (80 or 443) is used instead.
                int upstreamPort = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                s = "https".equalsIgnoreCase(url.getProtocol())
                        ? SSLSocketFactory.getDefault().createSocket(url.getHost(), upstreamPort)
                        : new Socket(url.getHost(), upstreamPort);
                OutputStream out = s.getOutputStream();

                // getFile keeps the query string. An empty path becomes "/".
                out.write(("GET " + (TextUtils.isEmpty(url.getFile()) ? "/" : url.getFile()) + " HTTP/1.0\r\n" +
                        "user-agent: STREAMCO-ANDROID/1.0\r\n" +
                        "Icy-MetaData: 1 \r\n" +
                        "Connection: keep-alive\r\n" +
                        "\r\n").getBytes());

                // Blocks until the player connects. The upstream request was already sent, so the
                // response is ready to relay. A closed server socket makes accept throw, which
                // ends the thread through the catch below.
                s2 = server.accept();
                Logger.logInfo("", "Accepted Con on " + port);
                BufferedOutputStream bos = new BufferedOutputStream(s2.getOutputStream(), 1024);
                BufferedInputStream bis = new BufferedInputStream(s.getInputStream());
                int read;
                // Consumes the upstream response header and, on SDK 21 and up, forwards it to the
                // player before any audio.
                int metaint = readIcyMetaInt(bis, bos);
                Logger.logTrace("", "metaint " + metaint);
                int bytes = 0;

                // relay the stream to the local player byte by byte, reading the ICY metadata block every metaint bytes
                while (bis != null) {
                    // The loop ends when state becomes STOPPED or ERROR, when the thread is
                    // interrupted, when the upstream stream ends, or when an exception leaves
                    // run(). The inner check exits at the next byte and this check then leaves.
                    if (state == PlaybackStateCompat.STATE_STOPPED ||
                            state == PlaybackStateCompat.STATE_ERROR ||
                            Thread.currentThread().isInterrupted())
                        break;

                    // Example with metaint 16000: after 16000 audio bytes are copied, the next
                    // byte is the metadata length, which readIcyTitle consumes together with the
                    // block. The counter then restarts for the next 16000 bytes.
                    while ((read = bis.read(buffer)) != -1) {
                        if (state == PlaybackStateCompat.STATE_STOPPED ||
                                state == PlaybackStateCompat.STATE_ERROR ||
                                Thread.currentThread().isInterrupted())
                            break;

                        bos.write(buffer, 0, read);
                        bytes++;

                        if (bytes == metaint) {
                            // The title is only logged. A non-empty block triggers a broadcast
                            // that starts MetadatasService's playlist retrieval.
                            String meta = readIcyTitle(bis);
                            if (meta != null) {
                                Logger.logWarning("PLAYERSERVICE", "META " + meta.replace(" ", ""));
                                Intent intent = new Intent(service, MetadatasService.class);
                                intent.setAction("fr.synonia.nrj.services.action.retrieving_playlist_action_start");
                                service.sendBroadcast(intent);
                            }
                            bytes = 0;
                        }
                    }
                    // -1 means the upstream stream ended. A break caused by state or interrupt
                    // leaves read at 1, and the outer check then ends the loop.
                    if (read == -1)
                        break;
                }
                Logger.logWarning("", "Socket loop exited");
            } catch (Exception e) {
                // Any failure, such as connecting, a closed server socket in accept, or header
                // parsing, ends this relay and is logged to Crashlytics. Nothing restarts the
                // relay from here.
                Logger.logWarning("", "Con died: " + e.getMessage() + " " + e.getStackTrace());
                Crashlytics.logException(e);
            } finally {
                // Only this connection's two sockets are closed. The server socket stays open for
                // a later relay thread.
                closeQuietly(s2);
                closeQuietly(s);
            }
        }

        private void closeQuietly(Socket socket) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
        }

        /**
         * The first byte times 16 gives the block length: a length byte of 2 means 32 bytes
         * follow, and 0 means no block, so null is returned. From "StreamTitle='Artist - Song';"
         * the text before the first ';' is taken from its first quote on, and the quotes are
         * removed, giving "Artist - Song".
         */
        private String readIcyTitle(BufferedInputStream bis) throws IOException {
            String title = null;
            int metaOffset = bis.read() * 16;
            if (metaOffset != 0) {
                Logger.logInfo("", "Reading: " + metaOffset);
            } else
                return title;

            byte[] info = new byte[metaOffset];
            for (int i = 0; i != info.length; i++) {
                info[i] = (byte) bis.read();
            }
            // Decoded with the platform default charset. Trailing zero padding is removed by trim.
            String[] meta = (new String(info)).trim().split(";");
            Logger.logInfo("", "Read: " + new String(info).trim());

            if (meta != null) {
                title = meta[0].substring(meta[0].indexOf("'"));
                title = title.replace("'", "");
            }
            return title;
        }

        /**
         * Reads the header one byte at a time until it contains a blank line. It throws if the
         * stream ends first or if 32768 bytes pass without one. The value of an "icy-metaint:
         * 16000" line gives 16000. Without such a line (the match is case-sensitive), 32768 is
         * returned.
         */
        private int readIcyMetaInt(BufferedInputStream bis, BufferedOutputStream bos) throws IOException {
            int i = 0;

            byte[] header = new byte[32768];
            // read the response header byte by byte up to the blank line
            String headerContent;
            while (!(headerContent = new String(header)).contains("\r\n" + "\r\n")) {
                if (i >= header.length || bis.read(header, i, 1) == -1) {
                    throw new IOException("Incomplete ICY response header");
                }
                i++;
            }
            // Here i is the full header length, including the blank line. On older SDKs the player
            // receives only the audio bytes, with no response header.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                bos.write(header, 0, i);
                bos.flush();
            }

            String[] headers = headerContent.split("\r\n");

            for (String hdr : headers) {
                if (hdr.contains("icy-metaint")) {
                    return Integer.parseInt(hdr.split(":")[1].trim());
                }
            }
            return 32768;
        }
    }

    /**
     * Follows only 301 and 302 responses, recursively through their Location header, and returns
     * the first URI that answers with any other code. Each connection is disconnected before the
     * next one is opened.
     */
    public static String resolveRedirect(String uri) throws IOException {
        URL url = new URL(uri);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.connect();
        int code;
        String redir;
        try {
            // For error statuses getInputStream throws an IOException, which propagates to the
            // caller after the finally block disconnects.
            conn.getInputStream();
            code = conn.getResponseCode();
            redir = conn.getHeaderField("Location");
        } finally {
            conn.disconnect();
        }

        if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) {
            Logger.logWarning("", "redirectUrl " + redir);
            return resolveRedirect(redir);
        }
        return uri;
    }

    @Override
    public void stop(boolean b) {
        // The relay thread is stopped first. It checks state and its interrupt flag at each byte,
        // so it ends on its next byte; the server socket is left open for reuse.
        if (proxyThread != null &&
                proxyThread.isAlive()) {
            proxyThread.interrupt();
        }
        proxyThread = null;
        // The relay thread checks this state and its interrupt flag per byte, so either ends it.
        state = PlaybackStateCompat.STATE_STOPPED;
        stopProgressUpdates();
        // The flag decides whether the listener hears of the STOPPED state. destroy passes false.
        if (b && listener != null) {
            listener.onStateChanged(state);
        }
        position = 0;
        abandonAudioFocus();
        unregisterNoisyReceiver();
        // Resets and releases the player, then clears the field.
        releasePlayer(true);
        if (wifiLock.isHeld()) wifiLock.release();
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        // True as soon as playback is requested, even before the engine has actually started.
        return playRequested || (player != null && player.isPlaying());
    }

    @Override
    public int getPosition() {
        return player != null ? player.getCurrentPosition() : position;
    }

    @Override
    public void destroy() {
        // Unlike stop, this also closes the loopback server socket.
        stop(false);
        closeServerSocket();
    }

    @Override
    public void setMedia(MediaMetadataCompat metadata) {

        // An empty or missing source keeps the previous sourceUrl.
        if (metadata == null)
            return;

        String m = metadata.getString("__SOURCE__");
        if (m != null && m.length() > 0) {
            sourceUrl = m.trim();
        }
        mediaType = metadata.getString(CUSTOM_MEDIA_TYPE_WEBRADIO);
        mimeType = metadata.getString("__MIME__");

        // Set before the focus request, so that when the engine's prepared event calls
        // applyAudioFocus, playback starts.
        playRequested = true;
        requestAudioFocus();
        registerNoisyReceiver();

        String managedId = metadata.getDescription().getMediaId();
        boolean mediaIdChange = !TextUtils.equals(managedId, mediaId);
        if (mediaIdChange) {
            position = 0;
            duration = 0;
            mediaId = managedId;
        }

        // Resume path: the same media, paused, with its player kept by pause, only needs
        // applyAudioFocus to start again from the saved position. Every other case rebuilds the
        // source.
        if (state == PlaybackStateCompat.STATE_PAUSED &&
                !mediaIdChange &&
                player != null) {
            applyAudioFocus();
        } else {
            state = PlaybackStateCompat.STATE_STOPPED;

            // With false this only drops the Wi-Fi lock. createPlayer then resets or replaces the
            // engine.
            releasePlayer(false); // release everything except the MediaPlayer
            createPlayer();

            try {
                state = PlaybackStateCompat.STATE_BUFFERING;
                if (mediaType.equals(CUSTOM_MEDIA_TYPE_WEBRADIO)) {
                    // The old relay is interrupted and the server socket closed, so a thread still
                    // blocked in accept throws and exits. The new thread then binds a fresh
                    // socket.
                    if (proxyThread != null) {
                        proxyThread.interrupt();
                        proxyThread = null;
                    }
                    closeServerSocket();
                    if (player != null) {
                        // MediaPlayerEngine prepares asynchronously, so the relay thread is
                        // started right after the data source is set and serves the player's
                        // connection to the loopback port.
                        if (player instanceof MediaPlayerEngine && !(player instanceof UrlPlayerEngine)) {
                            // the player reads from the local socket that IcyStreamThread feeds
                            int port = BaseApplication.getAppContext().getResources().getInteger(R.integer.player_socket_port);
                            player.setDataSource("http://127.0.0.1:" + port);
                            player.prepare();
                            proxyThread = new Thread(new IcyStreamThread());
                            proxyThread.start();
                        } else if (player instanceof UrlPlayerEngine) {
                            // reset() puts the MediaPlayer in Idle, the only state that
                            // accepts setDataSource.
                            player.reset();
                            player.setDataSource(sourceUrl);
                            player.prepare();
                        }
                    }
                } else if (mediaType.equals(CUSTOM_MEDIA_TYPE_JINGLE)) {
                    // For jingles sourceUrl holds a raw resource id as a decimal string. The
                    // descriptor is closed once setDataSource returns, because MediaPlayer no
                    // longer needs it open after that call.
                    AssetFileDescriptor afd = service.getResources().openRawResourceFd(Integer.valueOf(sourceUrl));
                    try {
                        player.reset();
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                    } finally {
                        afd.close();
                    }
                    player.prepare();
                } else {
                    player.reset();
                    player.setDataSource(sourceUrl);
                    player.prepare();
                }
            } catch (IOException e) {
                Crashlytics.logException(e);
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
            }
            wifiLock.acquire();
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    @Override
    public void pause() {
        // The saved position lets applyAudioFocus resume from it.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            if (player != null && player.isPlaying()) {
                player.pause();
                position = player.getCurrentPosition();
                stopProgressUpdates();
            }

            // With false this keeps the engine, so setMedia's resume path can reuse it, and only
            // frees the Wi-Fi lock.
            releasePlayer(false);
            abandonAudioFocus();
        }
        state = PlaybackStateCompat.STATE_PAUSED;
        if (listener != null) {
            listener.onStateChanged(state);
        }

        unregisterNoisyReceiver();
    }

    @Override
    public void seekTo(int msec) {
        // With no engine the target is stored, and the next start in applyAudioFocus seeks there
        // first.
        if (player == null) {
            position = msec;
        } else {
            // Only a seek during playback goes through BUFFERING. A seek while paused leaves the
            // state as it is, so onSeekComplete does not start playback.
            if (player.isPlaying()) {
                state = PlaybackStateCompat.STATE_BUFFERING;
            }

            // The seek-complete event reaches onSeekComplete, which starts playback and moves
            // BUFFERING to PLAYING.
            player.seekTo(msec);
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    @Override
    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.listener = playbackListener;
    }

    @Override
    public int getDuration() {
        // 0 until applyAudioFocus starts a player and reads its duration. It is reset to 0 when
        // the media id changes.
        return duration;
    }

    /**
     * An existing player is first reset. A UrlPlayerEngine is reused for web radio; every other
     * case gets a fresh MediaPlayerEngine.
     */
    private void createPlayer() {

        if (player != null) {
            player.reset();
        }

        // Before Jelly Bean, web radio also gets a MediaPlayerEngine and so plays through the
        // loopback relay in setMedia.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN &&
                mediaType.equals(CUSTOM_MEDIA_TYPE_WEBRADIO)) {

            // A reused UrlPlayerEngine already has this object's listeners, so it returns without
            // registering them again.
            if (player instanceof UrlPlayerEngine)
                return;

            this.player = null;
            this.player = new UrlPlayerEngine(service, sourceUrl);
        } else {
            this.player = null;
            this.player = new MediaPlayerEngine(service);
        }

        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnSeekCompleteListener(this);
    }

    private void releasePlayer(boolean all) {
        // all=false frees only the Wi-Fi lock. all=true also resets and releases the engine and
        // clears the field, so the next setMedia builds a new one.
        if (all &&
                player != null) {
            player.reset();
            player.release();
            player = null;
        }
        if (wifiLock.isHeld()) wifiLock.release();
    }

    private void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignore) {
            }
            serverSocket = null;
        }
    }

    private void requestAudioFocus() {
        // The state moves to FOCUSED only when the request is granted. Otherwise it stays as it
        // was, and applyAudioFocus does not start playback while the state is NO_DUCK.
        if (audioFocusState != AUDIO_FOCUSED) {
            int res = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                audioFocusState = AUDIO_FOCUSED;
        }
    }

    private void abandonAudioFocus() {
        // The state is cleared only if the manager grants the abandon request.
        if (audioFocusState == AUDIO_FOCUSED) {
            if (audioManager.abandonAudioFocus(this) ==
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
            }
        }
    }

    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            service.registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            try {
                service.unregisterReceiver(noisyReceiver);
            } catch (IllegalArgumentException ignore) {
            }
            receiverRegistered = false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes that are neither gain nor loss leave the state unchanged, but still go
        // through applyAudioFocus.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocusState = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            boolean canDuck = focusChange ==
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            audioFocusState = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // A loss that cannot duck while playing marks playback as requested. applyAudioFocus
            // then pauses or stops it, and the next gain resumes it. For paused media the saved
            // position equals the player's, so it starts directly. After a web radio stop the
            // player is null, so nothing restarts.
            if (state == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                playRequested = true;
            }
        }
        applyAudioFocus();
    }

    private void applyAudioFocus() {
        // Web radio is stopped outright (player released, listener told) rather than paused. Other
        // media is paused and keeps its position.
        if (audioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                if (mediaType.equals(CUSTOM_MEDIA_TYPE_WEBRADIO))
                    stop(true);
                else
                    pause();
            }
        } else {
            if (audioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (player != null) player.setVolume(0.2f, 0.2f);
            } else {
                if (player != null) {
                    player.setVolume(1.0f, 1.0f); // we can be loud
                }
            }
            if (playRequested) {
                if (player != null &&
                        state != PlaybackStateCompat.STATE_PLAYING) {
                    // Player already at the saved position: start directly.
                    if (position == player.getCurrentPosition()) {
                        player.start();
                        duration = player.getDuration();
                        startProgressUpdates();
                        state = PlaybackStateCompat.STATE_PLAYING;
                    } else {
                        // Web radio is re-prepared from sourceUrl and started at once, instead of
                        // seeking within a live stream.
                        if (mediaType.equals(CUSTOM_MEDIA_TYPE_WEBRADIO)) {
                            try {
                                player.setDataSource(sourceUrl);
                                player.prepare();
                                player.start();
                                state = PlaybackStateCompat.STATE_PLAYING;
                            } catch (IOException e) {
                                Crashlytics.logException(e);
                            }
                        } else {
                            // Seek to the saved position. Playback begins when the seek completes,
                            // in onSeekComplete.
                            player.seekTo(position);
                            state = PlaybackStateCompat.STATE_BUFFERING;
                        }
                    }
                }
                // Cleared even when nothing was started, for example when there is no player.
                playRequested = false;
            }
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Reports the position at once and again every second. progressTask reschedules itself only
     * while isPlaying is true, so updates stop without a separate call once playback is no longer
     * requested or running.
     */
    private void startProgressUpdates() {
        if (listener != null) {
            listener.onPositionChanged(getPosition());
        }
        handler.postDelayed(progressTask, 1000);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressTask);
    }

    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null)
                listener.onPositionChanged(getPosition());
            if (isPlaying())
                handler.postDelayed(this, 1000);
        }
    };

    /**
     * Called when preparation ends: applies focus.
     */
    @Override
    public void onPrepared(AbstractPlayer player) {
        applyAudioFocus();
    }

    /**
     * Called when the track completes: reports it.
     */
    @Override
    public void onCompletion(AbstractPlayer player) {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(AbstractPlayer player, int what, int extra) {
        Logger.logWarning("", "what " + what);
        Logger.logWarning("", "extra " + extra);

        // A what of 1 with extra -110 posts a fallback event on the app bus, and the listener is
        // not told. Any other pair is reported to the listener. Returning true marks the error as
        // handled, so MediaPlayer does not also report completion.
        if (what == 1 && extra == -110)
            BaseApplication.getBus().post(new PlayerFallBackEvent());
        else {
            if (listener != null) {
                listener.onError("MediaPlayer error " + what + " (" + extra + ")");
            }
        }
        return true;
    }

    /**
     * Called when a seek completes: stores the position and starts playback if buffering.
     */
    @Override
    public void onSeekComplete(AbstractPlayer player) {
        position = player.getCurrentPosition();
        // Only a seek started from BUFFERING (during playback, or when resuming at a different
        // position) starts playback. The start goes through the current engine field, not the
        // callback's argument.
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            this.player.start();
            state = PlaybackStateCompat.STATE_PLAYING;
        }

        if (listener != null) {
            listener.onStateChanged(state);
        }
    }
}
