// Stand-in for ExoPlayer's AspectRatioFrameLayout (the real library is not served here): its resize mode constant.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {

    public static final int RESIZE_MODE_FIT = 0;

    private AspectRatioFrameLayout() {
    }
}
