// Small replacement for the keyboard library com.chengtao.pianoview, which is not served by the
// reachable registries, written from the app's callers.
package com.chengtao.pianoview.listener;

/** Progress of loading the key tones, called on the UI thread. */
public interface OnLoadAudioListener {
    void loadPianoAudioStart();

    void loadPianoAudioFinish();

    void loadPianoAudioError(Exception e);

    /** Percentage of keys loaded, 0..100. */
    void loadPianoAudioProgress(int progress);
}
