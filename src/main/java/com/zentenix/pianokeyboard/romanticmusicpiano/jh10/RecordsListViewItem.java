package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

/**
 * One saved recording's row in RecordsWindow: display name, formatted date, duration text, the
 * file's absolute path and whether it is the one playing.
 */
public class RecordsListViewItem {

    private String name;
    private String date;
    private String duration;
    private String filePath;
    private boolean play;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
