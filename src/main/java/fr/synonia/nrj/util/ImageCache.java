package fr.synonia.nrj.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.synonia.nrj.BaseApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads artwork with Picasso and keeps, for the last few URLs, the picture scaled for album art
 * and for an icon. Call it from the main thread.
 */
public class ImageCache {

    private static final int MAX_ALBUM_ART_SIZE = 800;
    private static final int MAX_ICON_SIZE = 128;

    private static ImageCache instance;

    /**
     * URL to {album art, icon}.
     */
    private final LruCache<String, Bitmap[]> images = new LruCache<>(12);
    /**
     * Picasso holds targets weakly, so the ones still loading are kept here.
     */
    private final Set<Target> loading = new HashSet<>();

    public interface ImageLoadListener {
        void onImageLoaded(String url, Bitmap big, Bitmap icon);
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Calls the listener at once when the URL is cached, else once the picture is loaded; a
     * failed load never calls it.
     */
    public void loadImage(final String url, final ImageLoadListener listener) {
        Bitmap[] cached = images.get(url);
        if (cached != null) {
            listener.onImageLoaded(url, cached[0], cached[1]);
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                loading.remove(this);
                Bitmap big = scale(bitmap, MAX_ALBUM_ART_SIZE);
                Bitmap icon = scale(bitmap, MAX_ICON_SIZE);
                images.put(url, new Bitmap[]{big, icon});
                listener.onImageLoaded(url, big, icon);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                loading.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        loading.add(target);
        PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(url).into(target);
    }

    /**
     * Shrinks the picture to fit a maxSize square, keeping its proportions; a smaller one is kept
     * as it is.
     */
    private static Bitmap scale(Bitmap bitmap, int maxSize) {
        float ratio = Math.min(1f, Math.min((float) maxSize / bitmap.getWidth(), (float) maxSize / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }
}
