/*
 * Checks that OkHttpDownloader reports HTTP failures as Picasso ResponseExceptions, both for an
 * error status from the server and for an offline request the cache cannot answer. It also checks
 * that shutting the downloader down closes the OkHttp cache.
 */
package com.misarex.downloader;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.brasavo.blurry.TestSupport;
import com.squareup.picasso.Downloader;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OkHttpDownloaderTest {

    /**
     * Returns the exception message, and fails the test if load does not throw.
     */
    private static String failure(Downloader downloader, Uri uri, int policy) throws Exception {
        try {
            downloader.load(uri, policy);
        } catch (Downloader.ResponseException e) {
            return e.getMessage();
        }
        throw new AssertionError("No ResponseException");
    }

    @Test
    public void errorStatusesAndOfflineCacheMissesFailAndShutdownClosesTheCache() throws Exception {
        Uri image = Uri.parse(TestSupport.fresh().baseUrl() + "/moment/image/1");
        // A 1 MiB disk cache, so the offline case can be answered only from the cache.
        Cache cache = new Cache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images"), 1 << 20);
        OkHttpDownloader downloader = new OkHttpDownloader(new OkHttpClient.Builder().cache(cache).build());

        // The image endpoint answers this unauthenticated request with 401.
        assertTrue(failure(downloader, image, 0).startsWith("401 "));
        // With the offline policy and nothing cached, OkHttp answers only-if-cached requests with
        // 504.
        assertTrue(failure(downloader, image, 1 << 2 /* NetworkPolicy.OFFLINE */).startsWith("504 "));

        downloader.shutdown();
        assertTrue(cache.isClosed());
    }
}
