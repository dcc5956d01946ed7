/*
 * Lazily builds one process-wide Picasso image loader whose downloads go through an OkHttp client
 * with a 10 MB disk cache in a "picasso" folder under the app cache directory. The first call
 * creates and stores the instance, and later calls return that same instance whatever context they
 * pass. If the disk cache cannot be created, the loader is still built and simply downloads
 * without it.
 */
package fr.synonia.nrj.util;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import fr.synonia.nrj.BaseApplication;

import java.io.File;
import java.io.IOException;

public class PicassoProvider
{
    /**
     * Holds the single loader once built; it is never reset, so settings chosen on the first call
     * apply for the rest of the process.
     */
    private static Picasso picasso;

    public static Picasso getPicasso(Context context)
    {
        if (picasso == null)
        {
            // The builder uses the application context so the stored loader does not keep the
            // caller's Activity alive.
            Picasso.Builder builder = new Picasso.Builder(context.getApplicationContext());
            OkHttpClient client = new OkHttpClient();
            // The cache directory comes from BaseApplication's context, not the context argument.
            File file = new File(BaseApplication.getAppContext().getCacheDir().getAbsolutePath(), "picasso");
            Cache cache = null;
            try
            {
                // 10 MB disk cache
                cache = new Cache(file, 10485760);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // When the Cache constructor threw, cache is still null and the client is left without
            // a disk cache.
            if (cache != null)
            {
                client.setCache(cache);
            }
            picasso = builder.downloader(new OkHttpDownloader(client)).build();
        }
        return picasso;
    }
}
