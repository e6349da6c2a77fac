// Stand-in for ExoPlayer's DefaultDataSourceFactory (the real library is not served here): it reads no data.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
