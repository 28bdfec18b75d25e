package com.meta.android.mpg.mix.segment;

/**
 * Where a download comes from; SourceHolder carries it.
 */
public final class DownloadSource {

    public final String url;

    /**
     * Stored as given. Nothing checks the url.
     */
    public DownloadSource(String url) {
        this.url = url;
    }
}
