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
 * after the note, 0 or more. Blank lines and lines starting with '#' are skipped.
 */
public final class AutoPlayUtils {

    private AutoPlayUtils() {
    }

    /**
     * Parses the whole stream and closes it.
     *
     * @throws IOException if reading fails
     * @throws IllegalArgumentException if a line is malformed; the message names the line
     */
    public static ArrayList<AutoPlayEntity> getAutoPlayEntityListByCustomConfigInputStream(InputStream in)
            throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("config stream is null");
        }
        ArrayList<AutoPlayEntity> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                list.add(parseLine(text, lineNumber));
            }
        }
        return list;
    }

    // One note line, already trimmed and not a comment.
    private static AutoPlayEntity parseLine(String text, int lineNumber) {
        String[] parts = text.split("\\s+");
        if (parts.length != 4) {
            throw bad(lineNumber, text, "expected 4 fields: TYPE GROUP POSITION BREAK_MS");
        }
        PianoKeyType type;
        if (parts[0].equals("W")) {
            type = PianoKeyType.WHITE;
        } else if (parts[0].equals("B")) {
            type = PianoKeyType.BLACK;
        } else {
            throw bad(lineNumber, text, "type must be W or B");
        }
        int group;
        int position;
        long breakTime;
        try {
            group = Integer.parseInt(parts[1]);
            position = Integer.parseInt(parts[2]);
            breakTime = Long.parseLong(parts[3]);
        } catch (NumberFormatException e) {
            throw bad(lineNumber, text, "group, position and break must be integers");
        }
        if (group < 1 || group > 7) {
            throw bad(lineNumber, text, "group must be 1..7");
        }
        int maxPosition = type == PianoKeyType.WHITE ? 6 : 4;
        if (position < 0 || position > maxPosition) {
            throw bad(lineNumber, text, "position must be 0.." + maxPosition);
        }
        if (breakTime < 0) {
            throw bad(lineNumber, text, "break must not be negative");
        }
        return new AutoPlayEntity(type, group, position, breakTime);
    }

    private static IllegalArgumentException bad(int lineNumber, String text, String why) {
        return new IllegalArgumentException("line " + lineNumber + " \"" + text + "\": " + why);
    }
}
