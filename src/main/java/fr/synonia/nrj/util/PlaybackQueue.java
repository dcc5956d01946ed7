/*
 * Turns the media metadata supplied by a MediaItemLoader into MediaSession queue items and keeps
 * that metadata list in a static field so later lookups can map a media id back to its queue
 * position. buildQueue must run before indexOfMediaId; until then, or after a null list was
 * supplied, every lookup returns -1. Queue item ids are assigned 0, 1, 2… in list order, so the id
 * of an item equals the index indexOfMediaId reports for the same media id. For example, three
 * tracks yield ids 0, 1 and 2, and the third track's media id maps to 2.
 */
package fr.synonia.nrj.util;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;

/**
 * Builds the playback queue from media metadata.
 */
public class PlaybackQueue
{

    private static final String TAG = PlaybackQueue.class.getSimpleName();

    /**
     * Shared between buildQueueItems and indexOfMediaId; each build replaces it, including with
     * null.
     */
    private static ArrayList<MediaMetadataCompat> metadataList;

    /**
     * @return one {@link MediaSessionCompat.QueueItem} per metadata entry, ids in list order
     */
    public static ArrayList<MediaSessionCompat.QueueItem> buildQueue(MediaItemLoader mediaItemLoader)
    {
        return buildQueueItems(mediaItemLoader.getMediaMetadata());
    }

    private static ArrayList<MediaSessionCompat.QueueItem> buildQueueItems(
            ArrayList<MediaMetadataCompat> tracks)
    {
        ArrayList<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        // Stored before the null check, so a null list clears earlier metadata and lookups then
        // return -1.
        metadataList = tracks;
        if (metadataList != null)
        {
            // Always equals i here; it becomes the queue id of the item.
            int count = 0;

            for (int i = 0; i < metadataList.size(); i++)
            {
                MediaMetadataCompat track = metadataList.get(i);
                MediaSessionCompat.QueueItem item = new
                        MediaSessionCompat.QueueItem(track.getDescription(), count++);
                queue.add(item);
            }

        }

        return queue;
    }

    public static int indexOfMediaId(String mediaId)
    {
        if (metadataList != null)
        {
            for (int i = 0; i < metadataList.size(); i++)
            {
                // Linear scan, so the first matching entry wins if a media id appears twice.
                if (metadataList.get(i).getDescription().getMediaId().equals(mediaId))
                {
                    return i;
                }
            }
            // The list exists but holds no entry with this media id.
            return -1;
        }
        else
        {
            return -1;
        }
    }
}
