/*
 * Wraps one DownloadSource in a final field, exposing it as a Callback.
 */
package com.meta.android.mpg.mix.segment;

import com.meta.android.mpg.mix.callback.Callback;

/**
 * 资源持有者
 */
public final class SourceHolder implements Callback {

    public final DownloadSource source;

    public SourceHolder(DownloadSource source) {
        this.source = source;
    }

}
