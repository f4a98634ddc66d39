// Small replacement for the keyboard library com.chengtao.pianoview, which is not served by the
// reachable registries, written from the app's callers.
package com.chengtao.pianoview.utils;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano.PianoKeyType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads melodies for PianoView.autoPlay from a plain text config.
 *
 * <p>Format, one note per line: {@code TYPE GROUP POSITION BREAK_MS}, separated by spaces or
 * tabs, e.g. {@code W 4 0 500}. TYPE is W (white) or B (black); GROUP is 1..7; POSITION is 0..6
 * for white keys (C D E F G A B) and 0..4 for black keys (C# D# F# G# A#); BREAK_MS is the wait
 * after the note. Blank lines and lines starting with '#' are skipped.
 */
public final class AutoPlayUtils {

    private AutoPlayUtils() {
    }

    /**
     * Parses the whole stream and closes it. A line that is not four fields of a W or B type and
     * three numbers throws IllegalArgumentException (NumberFormatException for a bad number).
     */
    public static ArrayList<AutoPlayEntity> getAutoPlayEntityListByCustomConfigInputStream(InputStream in)
            throws IOException {
        ArrayList<AutoPlayEntity> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                String[] parts = text.split("\\s+");
                if (parts.length != 4 || !(parts[0].equals("W") || parts[0].equals("B"))) {
                    throw new IllegalArgumentException("Not a note: " + text);
                }
                PianoKeyType type = parts[0].equals("W") ? PianoKeyType.WHITE : PianoKeyType.BLACK;
                list.add(new AutoPlayEntity(type, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                        Long.parseLong(parts[3])));
            }
        }
        return list;
    }
}
