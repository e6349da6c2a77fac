// Stand-in for the YouTube player fragment (not served by any registry here): a plain dark view that initializes at
// once, keeps the loaded video id and tells its listener when it starts playing. It streams nothing.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {

    private String videoId;
    private boolean playing;
    private YouTubePlayer.PlaybackEventListener playbackEventListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String id) {
                videoId = id;
            }

            @Override
            public void play() {
                playing = videoId != null;
                // like the real player, playback starts a moment later
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (playing && playbackEventListener != null) {
                        playbackEventListener.onPlaying();
                    }
                });
            }

            @Override
            public void setPlaybackEventListener(PlaybackEventListener listener) {
                playbackEventListener = listener;
            }
        }, false);
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }
}
