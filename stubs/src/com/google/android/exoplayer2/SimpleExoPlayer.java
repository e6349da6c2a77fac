// Stand-in for ExoPlayer's SimpleExoPlayer (the real library is not served here): it decodes nothing and only
// keeps the URI it was prepared with and whether it should play.
package com.google.android.exoplayer2;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

    private Uri preparedUri;
    private boolean playWhenReady;
    private boolean released;

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        preparedUri = mediaSource.getUri();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady && !released;
    }

    public Uri getPreparedUri() {
        return preparedUri;
    }

    public void release() {
        released = true;
    }
}
