/*
 * Wraps the system AudioManager for one activity. It reports whether music is playing and requests
 * audio focus on the music stream with AUDIOFOCUS_GAIN, registering itself as the focus listener.
 */
package com.zaltatra.library;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioManagement implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;
    private Activity currentActivity;

    public AudioManagement(Activity activity)
    {
        currentActivity = activity;
        audioManager = (AudioManager) currentActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isMusicActive() {
        boolean ret = audioManager.isMusicActive();
        Log.d(this.getClass().getSimpleName(), "isMusicActive : " + String.valueOf(ret));
        return ret;
    }

    public int requestAudioFocus() {
        boolean isPlayingMusic = audioManager.isMusicActive();
        // Returns the AudioManager result code unchanged. The log line shows whether music was
        // playing just before the request, not whether focus was granted.
        int ret = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d(this.getClass().getSimpleName(), "requestAudioFocus : " + String.valueOf(isPlayingMusic));
        return ret;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes are only logged; nothing pauses or resumes audio.
        Log.d(this.getClass().getSimpleName(), "onAudioFocusChange : " + String.valueOf(focusChange));
    }
}
