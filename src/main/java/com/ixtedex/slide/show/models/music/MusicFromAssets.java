package com.ixtedex.slide.show.models.music;

/**
 * A song shipped in the assets' songs folder. It gets a path once it has been copied out.
 */
public class MusicFromAssets extends MusicFile {
    /**
     * The file name inside the assets' songs folder, used when copying the song out.
     */
    public String nameInAsset;
}
