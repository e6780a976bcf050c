/*
 * Robolectric tests of the editor's music dialog and the song cropper it leads to. They pick a
 * bundled song, which is copied to the cache folder and played, and choose no music, including
 * while a copy is still running. They also add a device song through the storage permission
 * request and MusicPickerActivity, then cut it to a WAV in CropDialog. Dialogs store their result
 * in Constants.getInstance() as currentMusic and croppedMusics, and playback is checked through
 * MusicController.getInstance(). ShadowMediaPlayer and ShadowMediaMetadataRetriever are given
 * media info and tags, so those shadows can prepare and read the test files.
 */
package com.ixtedex.slide.show.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.TestSupport;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.customComponents.MusicPickerActivity;
import com.ixtedex.slide.show.customComponents.RangeSeekBar;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.models.music.CroppedMusic;
import com.ixtedex.slide.show.models.music.MusicFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The music dialog from the editor's music button: bundled songs, no music, and a cropped song from the device. */
@RunWith(RobolectricTestRunner.class)
public class MusicDialogTest {
    /**
     * Sample rate of the test tone. It is also used to turn the saved WAV's data size back into
     * seconds.
     */
    private static final int RATE = 8000;

    private EditorActivity editor;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        editor = TestSupport.openEditor(TestSupport.writePicture("a.jpg", Color.RED, 320, 240),
                TestSupport.writePicture("b.jpg", Color.BLUE, 320, 240)).get();
    }

    @After
    public void tearDown() {
        TestSupport.resetApp();
        // Clears the descriptor transform that one test installs on DataSource.
        DataSource.reset();
    }

    /** Lets a second pass, so the list's one-tap-per-second guard takes the next tap. */
    private static void later() {
        // Advances the main looper's clock by 1100 ms, past the one-second guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private MusicDialog openMusic() {
        later();
        editor.findViewById(R.id.music).performClick();
        MusicDialog dialog = (MusicDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static View row(MusicDialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.musicList);
        // A row's view holder exists only once the RecyclerView has bound that position.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bundledSongIsCopiedPlayedAndKeptUntilNoMusic() throws Exception {
        String copy = MusicDialog.getCacheFolderPath(editor) + "/song_1.mp3";
        // Registers 60 s of media for the copy's path, so ShadowMediaPlayer can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy), new ShadowMediaPlayer.MediaInfo(60000, 0));

        MusicDialog dialog = openMusic();
        // Rows: add music, no music, then the bundled songs.
        row(dialog, 2).performClick();
        TestSupport.waitFor(() -> MusicController.getInstance().isPlaying());
        // The cached copy must match the asset byte for byte.
        assertArrayEquals(read(editor.getAssets().open("songs/song_1.mp3")), Files.readAllBytes(Paths.get(copy)));

        dialog.findViewById(R.id.done).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        // Done keeps the copy's path as the current music.
        assertEquals(copy, Constants.getInstance().currentMusic.path);
        // The editor goes on playing the slideshow with the song.
        assertTrue(MusicController.getInstance().isPlaying());

        MusicDialog again = openMusic();
        // Row 1 is "no music", as the name check confirms.
        View noMusic = row(again, 1);
        assertEquals("No music", ((TextView) noMusic.findViewById(R.id.musicName)).getText().toString());
        noMusic.performClick();
        again.findViewById(R.id.done).performClick();
        TestSupport.waitFor(() -> !again.isShowing());
        assertNull(Constants.getInstance().currentMusic);
        assertFalse(MusicController.getInstance().isPlaying());
    }

    @Test
    public void noMusicChosenWhileABundledSongIsCopiedStaysSilent() {
        MusicDialog dialog = openMusic();
        // Row 1 is fetched before the bundled song is tapped, so both taps act on bound rows.
        View noMusic = row(dialog, 1);
        row(dialog, 2).performClick();
        // Held so the test can tell when the copy has finished: its path stays null until then.
        MusicFile bundled = Constants.getInstance().currentMusic;
        // The copy ends on the main looper, after "no music" is tapped a second later.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        noMusic.performClick();
        TestSupport.waitFor(() -> bundled.path != null);
        // Even after the copy completes, "no music" wins.
        assertNull(Constants.getInstance().currentMusic);
        assertFalse(MusicController.getInstance().isPlaying());
    }

    @Test
    public void addMusicPicksAnMp3WhichIsCroppedIntoTheList() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        new File(music, "Albums").mkdirs();
        File tone = new File(music, "tone.mp3");
        // Three seconds of WAV data under an .mp3 name; the picker lists files by that extension.
        writeTone(tone, 3);
        // A file the picker must leave out.
        Files.write(new File(music, "notes.txt").toPath(), new byte[]{'x'});
        // Storage starts denied, so tapping "add music" must ask before opening the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MusicDialog dialog = openMusic();
        row(dialog, 0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(editor).getNextStartedActivity().getAction());
        // The picker is not started before the permission is granted.
        assertNull(shadowOf(editor).getNextStartedActivity());

        TestSupport.grantStorage();
        // The permission result is delivered by hand, which makes the editor start the picker.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picking = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(27, picking.requestCode);
        assertEquals(MusicPickerActivity.class.getName(), picking.intent.getComponent().getClassName());

        // The picker opens on the Music folder and shows its folders and .mp3 files only.
        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class, picking.intent).setup().get();
        ListView files = picker.findViewById(android.R.id.list);
        // Two entries: the Albums folder and tone.mp3. notes.txt is filtered out.
        assertEquals(2, files.getAdapter().getCount());
        assertEquals("Albums", ((File) files.getAdapter().getItem(0)).getName());
        assertEquals(tone, files.getAdapter().getItem(1));
        // Clicking position 1 picks tone.mp3 and finishes the picker with RESULT_OK.
        files.performItemClick(files.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(tone.getPath(), picked.getData().getPath());

        // A song deleted before the editor reads it gives nothing to crop.
        Uri gone = Uri.fromFile(new File(music, "gone.mp3"));
        shadowOf(editor).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(gone));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CropDialog);

        // What a device would read from the song's tags; MediaMetadataRetriever reads it from a descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd));
        ShadowMediaMetadataRetriever.addMetadata(tone.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(tone.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(tone.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tester");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(editor).receiveResult(picking.intent, Activity.RESULT_OK, picked);

        Dialog crop = ShadowDialog.getLatestDialog();
        assertTrue(crop instanceof CropDialog);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tone - Tester", ((TextView) crop.findViewById(R.id.songName)).getText().toString());
        // Reporting focus starts loading the song, shown by a ProgressDialog.
        crop.onWindowFocusChanged(true);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());

        // Drag the thumbs to 1 s and 2 s; letting go plays the song from the start of the range.
        RangeSeekBar range = crop.findViewById(R.id.rangeSeekBar);
        // The left thumb moves from 0 s to 1 s, and the right one from the 3 s end back to 2 s.
        drag(range, 0, 1);
        drag(range, 3, 2);
        assertTrue(MusicController.getInstance().isPlaying());

        crop.findViewById(R.id.crop).performClick();
        // Cropping stops the preview playback.
        assertFalse(MusicController.getInstance().isPlaying());
        TestSupport.waitFor(() -> Constants.getInstance().croppedMusics.size() == 1);
        // The crop dialog closes only after a short delay, hence the 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(crop.isShowing());

        // The file name is built from "Cropped" plus the title and artist.
        File saved = new File(Environment.getExternalStorageDirectory(), "media/audio/music/CroppedToneTester.wav");
        assertEquals(saved.getPath(), Constants.getInstance().croppedMusics.get(0).path);
        try (RandomAccessFile wav = new RandomAccessFile(saved, "r")) {
            // Byte 40 holds the data chunk size in a 44-byte header like the one writeTone writes.
            wav.seek(40);
            int dataBytes = Integer.reverseBytes(wav.readInt());
            // Bytes / 2 bytes per mono sample / 8000 samples a second gives about 1 s, the 1 s to
            // 2 s range.
            assertEquals(1.0, dataBytes / 2.0 / RATE, 0.1);
        }
        // MediaStore is told the length of the cut in milliseconds.
        ContentValues values = shadowOf(editor.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(1000, (int) values.getAsInteger(MediaStore.Audio.Media.DURATION));
        // The cropped song is listed at row 2, right after "add music" and "no music".
        View first = row(dialog, 2);
        assertEquals("Cropped Tone - Tester", ((TextView) first.findViewById(R.id.musicName)).getText().toString());
    }

    @Test
    public void cropOfASongThatFailedToLoadSavesNothing() throws Exception {
        CroppedMusic song = new CroppedMusic();
        song.originalPath = new File(Environment.getExternalStorageDirectory(), "gone.mp3").getPath();
        song.duration = 3000;
        // Built directly with a path that does not exist, so loading fails.
        CropDialog crop = new CropDialog(editor, song);
        crop.show();
        crop.onWindowFocusChanged(true);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());

        crop.findViewById(R.id.crop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The dialog stays open and nothing is stored.
        assertTrue(crop.isShowing());
        assertTrue(Constants.getInstance().croppedMusics.isEmpty());
    }

    /** Drags a thumb of the bar from one second to another, as a finger would. */
    private static void drag(RangeSeekBar bar, int fromSecond, int toSecond) {
        // The thumbs' track is taken to start 12 dp in from each side. A 3 s song divides the rest
        // into three steps: width 336 px at density 1 gives edge 12 and step 104, so 1 s is x =
        // 116.
        float edge = 12 * bar.getResources().getDisplayMetrics().density;
        float step = (bar.getWidth() - 2 * edge) / 3f;
        touch(bar, MotionEvent.ACTION_DOWN, edge + fromSecond * step);
        touch(bar, MotionEvent.ACTION_MOVE, edge + toSecond * step);
        touch(bar, MotionEvent.ACTION_UP, edge + toSecond * step);
    }

    /**
     * Single-pointer event at x, on the view's vertical middle, with metaState 0.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Reads FileDescriptor's private int field by reflection and resolves the /proc/self/fd link
     * to get the file's path. This needs a Linux host, and any failure fails the test with an
     * AssertionError.
     */
    private static String pathOf(FileDescriptor fd) {
        try {
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the asset stream once all bytes are read.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A mono 16-bit PCM WAV of a 440 Hz sine. */
    private static void writeTone(File file, int seconds) throws IOException {
        int samples = RATE * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            // The fields that follow are fmt chunk size 16, format 1 (PCM), one channel, the
            // sample rate, byte rate RATE*2, block align 2 and 16 bits.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RATE));
            out.writeInt(Integer.reverseBytes(RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                // An amplitude of 8000 keeps each sample well inside a 16-bit short.
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE))));
            }
        }
    }
}
