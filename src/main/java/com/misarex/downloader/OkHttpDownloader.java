package com.misarex.downloader;

import android.net.Uri;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

/** A {@link Downloader} that fetches a URI through a call factory, honouring the network policy. */
public final class OkHttpDownloader implements Downloader {
    private final Cache cache;
    private final Call.Factory callFactory;

    /** Uses the given client as call factory and keeps a reference to its cache. */
    public OkHttpDownloader(OkHttpClient client) {
        this.callFactory = client;
        this.cache = client.cache();
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 adds no cache-control to the request.
        if (networkPolicy != 0) {
            // When isOfflineOnly holds, the preset FORCE_CACHE is used and the builder is skipped.
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        okhttp3.Response response = callFactory.newCall(builder.build()).execute();
        int responseCode = response.code();
        // Any status of 300 or more counts as failure. The body is closed before throwing so it is
        // not left open.
        if (responseCode >= 300) {
            response.body().close();
            throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        return new Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    /** Closes the cache the client was built with, if any. */
    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
                // Nothing more to do when the cache cannot be closed.
            }
        }
    }
}
