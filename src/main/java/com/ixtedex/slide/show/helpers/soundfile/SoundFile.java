/*
 * Decodes an audio file with JavaCV's FFmpegFrameGrabber into one array of 16-bit samples, then
 * writes any frame range of it back out as a PCM WAV file. create checks the path, then decode
 * fills the sample rate, channel count and sample array that the writers read, so an instance
 * exists only after a full decode.
 */
package com.ixtedex.slide.show.helpers.soundfile;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * A whole audio file decoded to interleaved 16-bit PCM. Frames are fixed blocks of
 * SAMPLES_PER_FRAME samples per channel; the last frame may be shorter.
 */
public class SoundFile {
    private static final int SAMPLES_PER_FRAME = 1024;

    private int sampleRate;
    private int channels;
    // Interleaved samples; numSamples counts samples per channel.
    private short[] samples;
    private int numSamples;

    public interface ProgressListener {
        /**
         * Returning false stops the loading.
         */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Decodes the file at path. Returns null when the listener asks to stop.
     */
    public static SoundFile create(String path, ProgressListener progressListener) throws IOException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        SoundFile soundFile = new SoundFile();
        return soundFile.decode(path, progressListener) ? soundFile : null;
    }

    private SoundFile() {
    }

    private boolean decode(String path, ProgressListener progressListener) throws IOException {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        // Asking for S16 makes the grabber convert each decoded frame to signed 16-bit samples,
        // which is what the short array holds.
        grabber.setSampleFormat(avutil.AV_SAMPLE_FMT_S16);
        try {
            grabber.start();
            // Rejecting files without audio also keeps channels above zero for the division that
            // sets numSamples.
            if (grabber.getAudioChannels() <= 0) {
                throw new IOException("No audio stream in " + path);
            }
            sampleRate = grabber.getSampleRate();
            channels = grabber.getAudioChannels();
            // length is in microseconds. A 180 s stereo track at 44100 Hz gives 180 x 44100 x 2 x
            // 1.05 = 16,669,800 shorts, and the bounds keep any first guess between 65,536 and
            // 67,108,864.
            long length = grabber.getLengthInTime();
            // Sized from the stated length, grown if the stream is longer.
            samples = new short[(int) Math.max(1 << 16, Math.min(1 << 26,
                    length / 1000000.0 * sampleRate * channels * 1.05))];
            int size = 0;
            Frame frame;
            while ((frame = grabber.grabSamples()) != null) {
                if (frame.samples == null) {
                    continue;
                }
                // Only the first buffer is read, since in the packed S16 format all channels
                // arrive interleaved in it.
                ShortBuffer buffer = (ShortBuffer) frame.samples[0];
                int count = buffer.remaining();
                if (size + count > samples.length) {
                    // Each growth at least doubles the array, so a stream longer than stated costs
                    // few copies.
                    samples = Arrays.copyOf(samples, Math.max(size + count, samples.length * 2));
                }
                buffer.get(samples, size, count);
                size += count;
                // Progress is the frame timestamp over the stated length, capped at 1. With a
                // length of 0, no progress is reported and loading can't be stopped.
                if (progressListener != null && length > 0
                        && !progressListener.reportProgress(Math.min(1.0, (double) frame.timestamp / length))) {
                    return false;
                }
            }
            numSamples = size / channels;
            return true;
        } finally {
            // Runs on the early return and on errors too, so the decoder is stopped and released
            // in those cases as well.
            grabber.stop();
            grabber.release();
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /**
     * Writes the frames as WAV data, like WriteWAVFile.
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        WriteWAVFile(outputFile, startFrame, numFrames);
    }

    /**
     * Writes frames [startFrame, startFrame + numFrames) as a 16-bit PCM WAV file; frames past the
     * end of the sound are left out.
     */
    public void WriteWAVFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // Widened to long so that large frame numbers don't overflow. For example, startFrame 2
        // and numFrames 3 give samples 2048 to 5120 per channel.
        long start = Math.max(0L, (long) startFrame * SAMPLES_PER_FRAME);
        long end = Math.max(start, ((long) startFrame + numFrames) * SAMPLES_PER_FRAME);
        int first = (int) Math.min(numSamples, start);
        // Both ends are clipped to numSamples. With 4000 samples per channel in stereo, the
        // example gives first 2048 and count (4000 - 2048) x 2 = 3904 shorts, which is 7808 data
        // bytes.
        int count = ((int) Math.min(numSamples, end) - first) * channels;
        int dataBytes = count * 2;

        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            // The RIFF size counts everything after these 8 bytes: 36 header bytes plus the data.
            writeInt(out, 36 + dataBytes);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            // Format 1 is uncompressed PCM. The fields that follow are the channel count, sample
            // rate, bytes per second and bytes per sample frame, then 16 bits per sample.
            writeShort(out, 1);
            writeShort(out, channels);
            writeInt(out, sampleRate);
            writeInt(out, sampleRate * channels * 2);
            writeShort(out, channels * 2);
            writeShort(out, 16);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeInt(out, dataBytes);
            byte[] bytes = new byte[8192];
            // samples is interleaved, so the start index is the per-channel position times
            // channels.
            int offset = first * channels;
            int stop = offset + count;
            while (offset < stop) {
                // Each chunk converts at most 4096 shorts, which fill the 8192-byte buffer.
                int n = Math.min(bytes.length / 2, stop - offset);
                for (int i = 0; i < n; i++) {
                    short s = samples[offset + i];
                    bytes[2 * i] = (byte) s;
                    bytes[2 * i + 1] = (byte) (s >> 8);
                }
                out.write(bytes, 0, n * 2);
                offset += n;
            }
        }
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        writeShort(out, value);
        writeShort(out, value >> 16);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        // write keeps only the low 8 bits of its argument, so this writes the low byte first, as
        // WAV's little-endian fields require.
        out.write(value);
        out.write(value >> 8);
    }
}
