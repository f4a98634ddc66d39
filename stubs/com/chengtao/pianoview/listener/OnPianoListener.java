// Small replacement for the keyboard library com.chengtao.pianoview, which is not served by the
// reachable registries, written from the app's callers.
package com.chengtao.pianoview.listener;

import com.chengtao.pianoview.entity.Piano.PianoKeyType;
import com.chengtao.pianoview.entity.Piano.PianoVoice;

/** Keyboard events, called on the UI thread. */
public interface OnPianoListener {
    /** The view has been laid out for the first time. */
    void onPianoInitFinish();

    /** A key was touched; toneIndex is the key's position in its group. */
    void onPianoClick(PianoKeyType type, PianoVoice voice, int group, int toneIndex);
}
