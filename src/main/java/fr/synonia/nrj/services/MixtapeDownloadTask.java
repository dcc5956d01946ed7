/*
 * Follows AsyncTask's threads: onPreExecute, onProgressUpdate and the two ending callbacks run on
 * the main thread, while doInBackground and download run on a worker. The worker streams the
 * archive to disk, unpacks it, picks the audio file and rewrites the mixtape's cover paths. The
 * main thread then either stores the mixtape or deletes the folder. The archive path and the
 * target folder both derive from the URL's last path segment.
 */
package fr.synonia.nrj.services;

import android.net.Uri;
import android.os.AsyncTask;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.MixtapeSong;
import fr.synonia.nrj.models.events.DownloadCancelEvent;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.DownloadProgressEvent;
import fr.synonia.nrj.models.events.DownloadStartEvent;
import fr.synonia.nrj.rest.HttpClientHolder;
import fr.synonia.nrj.util.FileUtils;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

/**
 * Downloads a mixtape's zip archive (its audio file and its song covers) and unpacks it into
 * files/mixtapes/&lt;archive name&gt;. On success the mixtape gets its target folder, the path of its
 * audio file as local URL and the paths of its covers, and is stored in Settings2. Posts
 * DownloadStartEvent, DownloadProgressEvent (percent of 100), then DownloadFinishEvent; a cancelled
 * or failed download posts DownloadCancelEvent and leaves nothing behind. The task takes itself out
 * of BaseApplication.getAsyncTasks() when it ends.
 */
public class MixtapeDownloadTask extends AsyncTask<Void, Long, Boolean> {

    private static final String TAG = MixtapeDownloadTask.class.getSimpleName();

    private final Mixtape mixtape;
    private final File targetFolder;

    public MixtapeDownloadTask(Mixtape mixtape) {
        this.mixtape = mixtape;
        // For a URL ending in /abc.zip, name is abc and the folder is files/mixtapes/abc; replace
        // removes every ".zip" in the segment, not only a suffix.
        String name = Uri.parse(mixtape.getUrl()).getLastPathSegment().replace(".zip", "");
        this.targetFolder = new File(new File(BaseApplication.getAppContext().getFilesDir(), "mixtapes"), name);
    }

    @Override
    protected void onPreExecute() {
        BaseApplication.getBus().post(new DownloadStartEvent(mixtape));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The archive sits next to the target folder, e.g. files/mixtapes/abc.zip, and the finally
        // deletes it whether the download, the unzip or neither succeeded.
        File archive = new File(targetFolder.getParentFile(), targetFolder.getName() + ".zip");
        try {
            // A cancelled download returns false here, and the finally still deletes the partial
            // archive.
            if (!download(archive)) {
                return false;
            }
            FileUtils.unzip(archive.getAbsolutePath(), targetFolder.getAbsolutePath());
        } catch (IOException e) {
            Logger.logWarning(TAG, "download failed " + e.getMessage());
            return false;
        } finally {
            archive.delete();
        }

        // The audio file is the one unpacked file that is not a song cover.
        HashSet<String> covers = new HashSet<>();
        // Covers are bare file names at this point; they become absolute paths only once an audio
        // file has been found.
        for (MixtapeSong song : mixtape.getSongs()) {
            covers.add(song.getCover());
        }
        String audio = null;
        File[] files = targetFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                // When several non-cover files exist, the last one listed wins, and listFiles
                // gives no fixed order.
                if (file.isFile() && !covers.contains(file.getName())) {
                    audio = file.getAbsolutePath();
                }
            }
        }
        // Finding no audio file counts as a failure, so onPostExecute deletes the unpacked folder.
        if (audio == null) {
            return false;
        }
        for (MixtapeSong song : mixtape.getSongs()) {
            song.setCover(new File(targetFolder, song.getCover()).getAbsolutePath());
        }
        mixtape.setLocalUrl(audio);
        mixtape.setTargetFolder(targetFolder.getAbsolutePath());
        return true;
    }

    /**
     * Copies the archive to the given file; false when cancelled on the way.
     */
    private boolean download(File archive) throws IOException {
        archive.getParentFile().mkdirs();
        Request request = new Request.Builder().url(mixtape.getUrl()).build();
        Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code());
        }
        // contentLength is -1 when the size is unknown, and onProgressUpdate then reports 0
        // percent.
        long total = response.body().contentLength();
        long read = 0;
        byte[] buffer = new byte[8192];
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(archive);
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Checked between chunks, so a cancel stops the copy within one 8192-byte read;
                // the finally closes both streams.
                if (isCancelled()) {
                    return false;
                }
                out.write(buffer, 0, count);
                read += count;
                publishProgress(read, total);
            }
        } finally {
            in.close();
            out.close();
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // With 4096 of 8192 bytes read, 4096*100/8192 gives 50; the long multiplication keeps
        // large files from overflowing an int.
        int percent = values[1] > 0 ? (int) (values[0] * 100 / values[1]) : 0;
        BaseApplication.getBus().post(new DownloadProgressEvent(mixtape.getUrl(), percent, 100));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Removes this task's entry, keyed by the mixtape URL, before either outcome is reported.
        BaseApplication.getAsyncTasks().remove(mixtape.getUrl());
        if (success) {
            Settings2.getInstance(BaseApplication.getAppContext()).addMixtape(mixtape);
            BaseApplication.getBus().post(new DownloadFinishEvent(mixtape));
        } else {
            FileUtils.deleteRecursively(targetFolder);
            BaseApplication.getBus().post(new DownloadCancelEvent(mixtape.getUrl()));
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        // After a cancel, AsyncTask calls this instead of onPostExecute, so the removal, cleanup
        // and cancel event are done here as well.
        BaseApplication.getAsyncTasks().remove(mixtape.getUrl());
        FileUtils.deleteRecursively(targetFolder);
        BaseApplication.getBus().post(new DownloadCancelEvent(mixtape.getUrl()));
    }
}
