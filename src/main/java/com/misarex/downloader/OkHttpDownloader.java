package com.misarex.downloader;

import android.net.Uri;

import b.aa;
import b.c;
import b.d;
import b.e;
import b.u;
import b.x;
import b.z;

import com.d.a.j;
import com.d.a.r;

import java.io.IOException;

/** A {@link j} that fetches a URI through a call factory, honouring the network policy. */
public final class OkHttpDownloader implements j {
    private final c cache;
    private final e.a_2 callFactory;

    /** Uses the given client as call factory and keeps a reference to its cache. */
    public OkHttpDownloader(u client) {
        this.callFactory = client;
        this.cache = client.g();
    }

    @Override
    public a_2 a(Uri uri, int networkPolicy) throws IOException {
        d cacheControl = null;
        // A policy of 0 adds no cache-control to the request.
        if (networkPolicy != 0) {
            // When r.c holds, the preset d.b_4 is used and the builder is skipped.
            if (r.c(networkPolicy)) {
                cacheControl = d.b_4;
            } else {
                d.a_2 builder = new d.a_2();
                if (!r.a(networkPolicy)) {
                    builder.a();
                }
                if (!r.b(networkPolicy)) {
                    builder.b();
                }
                cacheControl = builder.d();
            }
        }

        x.a_2 builder = new x.a_2().a(uri.toString());
        if (cacheControl != null) {
            builder.a(cacheControl);
        }

        z response = callFactory.a(builder.a()).a();
        int responseCode = response.c();
        // Any status of 300 or more counts as failure. The body is closed before throwing so it is
        // not left open.
        if (responseCode >= 300) {
            response.g().close();
            throw new b_2(responseCode + " " + response.d(), networkPolicy, responseCode);
        }

        boolean fromCache = response.j() != null;

        aa responseBody = response.g();
        return new a_2(responseBody.c(), fromCache, responseBody.a());
    }
}
