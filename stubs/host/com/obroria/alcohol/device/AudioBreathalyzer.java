/*
 * Stand-in for the audio-jack breathalyzer, a device: a source for Robolectric's
 * ShadowAudioRecord that plays a sequence of tones as 16-bit mono samples at 8000 Hz, each tone
 * for a number of buffers, and holds the last tone after that. The run gives the sequence.
 * A reading r (mg/100mL) plays as 1005 + 10r Hz, the middle of the 10 Hz band the app reads as r.
 * plug() and unplug() broadcast the headset-jack event as Android does.
 */
package com.obroria.alcohol.device;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class AudioBreathalyzer implements ShadowAudioRecord.AudioRecordSourceProvider {

    public static final double READY = 3800;
    public static final double TEST_READY = 1000;
    public static final double MEASURING = 2900;
    private static final int SAMPLE_RATE = 8000;

    private final double[] tones;
    private final int[] buffers;
    private final Map<AudioRecord, int[]> played = new HashMap<>();

    /** tones[i] plays for buffers[i] buffers, one after another. */
    public AudioBreathalyzer(double[] tones, int[] buffers) {
        this.tones = tones;
        this.buffers = buffers;
    }

    /** One test: ready, test ready, measuring, the reading's tone (1005 + reading x 10 Hz), ready. */
    public static AudioBreathalyzer test(int reading, int buffersEach) {
        return new AudioBreathalyzer(new double[] { READY, TEST_READY, MEASURING, 1005 + reading * 10, READY },
                new int[] { buffersEach, buffersEach, buffersEach, buffersEach, buffersEach });
    }

    public void plug(Context context) {
        ShadowAudioRecord.setSourceProvider(this);
        // Android sends this broadcast sticky, with name and microphone extras too; here only
        // state goes out, to receivers already registered.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    }

    public void unplug(Context context) {
        ShadowAudioRecord.clearSource();
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
    }

    @Override
    public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
        // Each recorder hears the sequence from its own start.
        int[] count = played.computeIfAbsent(record, r -> new int[1]);
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                double hz = toneAt(count[0]++);
                ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < sizeInBytes / 2; i++) {
                    out.putShort(2 * i, (short) (8000 * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE)));
                }
                return sizeInBytes;
            }
        };
    }

    private double toneAt(int buffer) {
        for (int i = 0; i < tones.length; i++) {
            if (buffer < buffers[i]) {
                return tones[i];
            }
            buffer -= buffers[i];
        }
        return tones[tones.length - 1];
    }
}
