package com.ixtedex.slide.show.models.music;

/**
 * A song that can be played in the preview and mixed into the video. path is the file on disk.
 */
public class MusicFile {
    public String name;
    public String artist;
    /**
     * Can be unset, as for an asset song before it is copied out.
     */
    public String path;
    public String desc;
}
