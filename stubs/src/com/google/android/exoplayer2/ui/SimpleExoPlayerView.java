// Stand-in for ExoPlayer's SimpleExoPlayerView (the real library is not served here): the older name of PlayerView.
package com.google.android.exoplayer2.ui;

import android.content.Context;

public final class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }
}
