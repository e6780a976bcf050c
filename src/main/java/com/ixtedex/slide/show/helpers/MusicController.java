package com.ixtedex.slide.show.helpers;

import android.media.MediaPlayer;
import android.util.Log;

import com.ixtedex.slide.show.models.music.MusicFile;

/**
 * Plays the chosen track with one MediaPlayer. Setting a file with another path releases the old
 * player and prepares a new one; setting the same path keeps the player and its position.
 */
public class MusicController {
    private static MusicController instance;

    private MediaPlayer mediaPlayer;
    private String currentPath;

    public static synchronized MusicController getInstance() {
        if (instance == null) {
            instance = new MusicController();
        }
        return instance;
    }

    private MusicController() {
    }

    /**
     * null, or a file without a path, means no music.
     */
    public void setMusicFile(MusicFile musicFile) {
        String path = musicFile != null ? musicFile.path : null;
        // The same path with a prepared player keeps playing from its current position.
        if (path != null && path.equals(currentPath) && mediaPlayer != null) {
            return;
        }
        // The old player is freed first. If the new file fails, no player remains and currentPath
        // stays null.
        release();
        if (path == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setLooping(true);
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            player.prepare();
            // Stored only once prepared, so mediaPlayer never holds an unprepared player.
            mediaPlayer = player;
            currentPath = path;
        } catch (Exception e) {
            Log.e("MusicController", "Cannot prepare " + path, e);
            // The failed player is freed at once, and the state stays at no music.
            player.release();
        }
    }

    public void playSong() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    public void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int milliseconds) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(milliseconds);
        }
    }

    /**
     * Playback position in milliseconds, or -1 when no track is set.
     */
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : -1;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even without a player, so the next path set is always prepared anew.
        currentPath = null;
    }
}
