// Stand-in for ExoPlayer's MediaSource (the real library is not served here): a source is known by its URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
