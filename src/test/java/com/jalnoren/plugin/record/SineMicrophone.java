/*
 * The test thread loads left, and the recorder thread drains it through readInShortArray, one
 * capped buffer per call. awaitHandedOut polls until left is empty.
 */
package com.jalnoren.plugin.record;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric's microphone answers at once with silence: this one hands out the samples of a
 * sine of amplitude 10000, a buffer every 2 ms, then answers with no samples.
 */
class SineMicrophone implements ShadowAudioRecord.AudioRecordSource {

    static final int SECOND = 44100;

    /** Samples still to hand out. */
    final AtomicInteger left = new AtomicInteger();
    /**
     * Phase counter kept across calls, so buffers join into one wave; sample n is 10000·sin(0.1n).
     */
    private int t;

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            return 0;
        }
        // Capped by both the buffer and the remainder; once empty, every call gives 0 samples.
        int read = Math.min(size, left.get());
        for (int i = 0; i < read; i++, t++) {
            data[offset + i] = (short) (10000 * Math.sin(t * 0.1));
        }
        left.addAndGet(-read);
        return read;
    }

    void awaitHandedOut() throws InterruptedException {
        while (left.get() > 0) {
            Thread.sleep(5);
        }
    }
}
