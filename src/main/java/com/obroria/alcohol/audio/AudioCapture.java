package com.obroria.alcohol.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.obroria.alcohol.activity.MainActivity;

import java.nio.ByteBuffer;

/**
 * Captures audio samples from the microphone on a separate thread.
 */
public class AudioCapture implements Runnable {
    private static boolean enabled = false;
    private MainActivity activity;
    private int sampleRate = 8000, channels = 2;
    private volatile boolean running = true;
    private final Object lock = new Object();
    private int frames = 256;
    ByteBuffer buffer = null;

    /**
     * The activity argument is not stored; setActivity must be called before capture is enabled,
     * or onDetectBuffer fails.
     */
    public AudioCapture(MainActivity activity) {
        setSampleRate(sampleRate);
        setChannels(channels);
    }

    /**
     * The buffer holds bufferSize 16-bit frames (2 bytes each); reads are skipped until this has
     * been called.
     */
    public void setBufferSize(int bufferSize) {
        this.frames = bufferSize;
        buffer = ByteBuffer.allocateDirect(frames * 2);
    }

    /**
     * Set the current activity
     *
     * @param activity the current activity
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Enables / disables processing
     *
     * @param enable true to enable audio capture
     */
    public void setEnabled(boolean enable) {
        synchronized (lock) {
            enabled = enable;
        }
    }

    /**
     * Set the sample rate
     *
     * @param sampleRate the sample rate in Hz.
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Set the channel setting
     *
     * @param channels the channel setting
     */
    public void setChannels(int channels) {
        this.channels = channels;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // Find a sample rate that works with the device
        AudioRecord recorder = null;
        // Combinations are tried from low sample rate, 16-bit, mono upward. Any exception,
        // including one thrown on a read error, is reported, releases the recorder and moves on to
        // the next combination.
        for (int s : new int[]{8000, 11025, 16000, 22050, 32000, 44100, 47250, 48000}) {
            for (short f : new short[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
                for (short c : new short[]{
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        // getMinBufferSize returns a negative error code for unsupported settings;
                        // doubling keeps it negative, so the check below still catches it.
                        int bufferSize = AudioRecord.getMinBufferSize(s, c, f) * 2;
                        if (bufferSize < 0) {
                            continue;
                        }
                        recorder = new AudioRecord(
                                MediaRecorder.AudioSource.DEFAULT,
                                s, c, f, bufferSize);
                        if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                            recorder.release();
                            continue;
                        }
                        // readSize is at least 8192 and a multiple of frames × 2, but it is never
                        // used.
                        int readSize = bufferSize * 2;
                        while (readSize < 8192) {
                            readSize += bufferSize;
                        }

                        while ((readSize % (frames * 2)) != 0) {
                            readSize += bufferSize;
                        }

                        try {
                            recorder.startRecording();
                        } catch (java.lang.IllegalStateException e) {
                            // If startRecording fails, the recorder is released and the whole
                            // capture thread ends without trying the remaining combinations.
                            recorder.release();
                            return;
                        }
                        while (running) {
                            synchronized (lock) {
                                // Wait for signal to process from parent class
                                try {
                                    // The 100 ms timed wait also limits how often samples are
                                    // polled while capture is disabled.
                                    lock.wait(100);
                                } catch (InterruptedException ie) {
                                    throw new IllegalStateException("Wait() interrupted!", ie);
                                }
                            }
                            if (AudioCapture.enabled && buffer != null) {
                                // Each read fills frames × 2 bytes into the direct buffer, which
                                // is handed to the activity once every error check has passed.
                                int ret = recorder.read(buffer, frames * 2);

                                if (ret == AudioRecord.ERROR_INVALID_OPERATION) {
                                    throw new IllegalStateException(
                                            "read() returned AudioRecord.ERROR_INVALID_OPERATION");
                                } else if (ret == AudioRecord.ERROR_BAD_VALUE) {
                                    throw new IllegalStateException(
                                            "read() returned AudioRecord.ERROR_BAD_VALUE");
                                } else if (ret < frames * 2) {
                                    throw new IllegalStateException(
                                            "read() returned " + ret);
                                }

                                activity.onDetectBuffer(buffer);
                            }
                        }
                        // Without an error the recorder is released once running becomes false;
                        // the next combination is then tried.
                        recorder.release();
                    } catch (Exception ire) {
                        ire.printStackTrace();
                        if (recorder != null) {
                            recorder.release();
                        }
                    }
                }
            }
        }
    }
}
