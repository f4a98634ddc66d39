// Small replacement for the keyboard library com.chengtao.pianoview, which is not served by the
// reachable registries, written from the app's callers.
package com.chengtao.pianoview.entity;

/** Names shared by the keyboard: key colours and the solfège voice of a key. */
public class Piano {

    /** Colour of a key. */
    public enum PianoKeyType {
        BLACK, WHITE
    }

    /** Voice of a white key; a black key takes the voice of the white key to its left. */
    public enum PianoVoice {
        DO, RE, MI, FA, SO, LA, SI
    }
}
