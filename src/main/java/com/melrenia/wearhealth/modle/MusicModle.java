package com.melrenia.wearhealth.modle;

import android.graphics.Bitmap;

/**
 * The track a music player on the phone reports as playing.
 */
public class MusicModle {

    private String artist;
    private String album;
    private String title;
    /**
     * Length in milliseconds, -1 when the player gives none.
     */
    private Long duration;
    private Bitmap defaultCover;
    private Bitmap cover;

    public MusicModle(String artist, String album, String title, Long duration,
                      Bitmap defaultCover, Bitmap cover) {
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.duration = duration;
        this.defaultCover = defaultCover;
        this.cover = cover;
    }

    @Override
    public String toString() {
        return "MusicModle{artist='" + artist + "', album='" + album + "', title='" + title
                + "', duration=" + duration + '}';
    }
}
