package com.ixtedex.slide.show.models.music;

/**
 * A part cut out of a song the user picked. originalPath is the picked file, duration its length
 * in ms.
 */
public class CroppedMusic extends MusicFile {
    /**
     * Kept alongside path, which MusicFile holds for the file on disk.
     */
    public String originalPath;
    public long duration;
}
