// Small replacement for the keyboard library com.chengtao.pianoview, which is not served by the
// reachable registries, written from the app's callers.
package com.chengtao.pianoview.listener;

/** Start and end of an auto-played melody, called on the UI thread. */
public interface OnPianoAutoPlayListener {
    void onPianoAutoPlayStart();

    void onPianoAutoPlayEnd();
}
