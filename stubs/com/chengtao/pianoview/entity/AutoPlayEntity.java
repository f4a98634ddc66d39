// Small replacement for the keyboard library com.chengtao.pianoview, which is not served by the
// reachable registries, written from the app's callers.
package com.chengtao.pianoview.entity;

import com.chengtao.pianoview.entity.Piano.PianoKeyType;

/** One note of an auto-played melody: a key and the wait after it, in ms. */
public class AutoPlayEntity {
    private final PianoKeyType type;
    private final int group;
    private final int position;
    private final long breakTime;

    public AutoPlayEntity(PianoKeyType type, int group, int position, long breakTime) {
        this.type = type;
        this.group = group;
        this.position = position;
        this.breakTime = breakTime;
    }

    public PianoKeyType getType() {
        return type;
    }

    public int getGroup() {
        return group;
    }

    public int getPosition() {
        return position;
    }

    public long getBreakTime() {
        return breakTime;
    }
}
