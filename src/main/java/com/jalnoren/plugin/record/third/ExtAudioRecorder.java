/*
 * Calls run in a fixed order: setOutputFile before prepare, then start, stop and release. prepare
 * opens the recorder and truncates the file behind a blank header. start runs a reader thread that
 * alone writes the file and dataSize while running stays true. stop clears running and joins that
 * thread before touching the file, so the header counts every byte and the native stretch reads a
 * closed file.
 */
package com.jalnoren.plugin.record.third;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jalnoren.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 录制未压缩的 16 位单声道 PCM：在自己的线程里读麦克风，把每块采样的峰值换算成分贝存入
 * Const.volume；设置了输出文件时写 WAV，停止时补全文件头，并由 SoundTouch 按 Const.tempo、
 * pitch、rate 变声，写到同一目录下的 "output" + 文件名。
 */
public class ExtAudioRecorder {

    private static final int SAMPLE_RATE = 44100;

    private AudioRecord audioRecord;
    private short[] buffer;
    private String filePath;
    private RandomAccessFile file;
    /**
     * Bytes of PCM after the header; only the reader thread adds to it, and stop reads it after
     * join, which makes the final count visible.
     */
    private int dataSize;
    private Thread thread;
    /**
     * volatile because stop sets it on the caller's thread while the reader loop polls it.
     */
    private volatile boolean running;

    /**
     * Only the uncompressed recorder exists; RecorderUtil always asks for it with false.
     */
    public static ExtAudioRecorder getInstanse(boolean compressed) {
        return new ExtAudioRecorder();
    }

    /**
     * tempo and rate are percent changes, pitch is in semitones; 0 leaves the sound unchanged.
     */
    private static native void soundStretch(String inPath, String outPath, float tempo, float pitch, float rate);

    /**
     * Without an output file only Const.volume is kept.
     */
    public void setOutputFile(String path) {
        filePath = path;
    }

    public void prepare() {
        // getMinBufferSize gives bytes, so with 16-bit samples the short buffer below holds half
        // that many samples.
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        buffer = new short[size / 2];
        if (filePath != null) {
            try {
                file = new RandomAccessFile(filePath, "rw");
                // Truncating drops the tail of an older, longer file of the same name.
                file.setLength(0);
                // The header is written once stop() knows the data size.
                file.write(new byte[44]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void start() {
        audioRecord.startRecording();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Little-endian, as WAV stores samples; the short view shares this order and this
                // backing array.
                ByteBuffer bytes = ByteBuffer.allocate(buffer.length * 2).order(ByteOrder.LITTLE_ENDIAN);
                while (running) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        // A block whose loudest sample is 10000 gives 20·log10(10000) = 80 dB;
                        // peaks of 0 or 1 give 0, keeping log10(0) out. Math.abs works on the
                        // int-promoted sample, so -32768 counts as 32768.
                        int peak = 0;
                        for (int i = 0; i < read; i++) {
                            peak = Math.max(peak, Math.abs(buffer[i]));
                        }
                        //将最大振幅换算成分贝，同 PluginRecordNew
                        Const.volume = peak > 1 ? (float) (20 * Math.log10(peak)) : 0;
                        if (file != null) {
                            bytes.clear();
                            bytes.asShortBuffer().put(buffer, 0, read);
                            try {
                                // Only the samples read are written, two bytes each; an I/O error
                                // ends the loop, and stop still writes a header for what was
                                // counted.
                                file.write(bytes.array(), 0, read * 2);
                                dataSize += read * 2;
                            } catch (IOException e) {
                                LogUtil.e(e);
                                running = false;
                            }
                        }
                    }
                }
            }
        });
        thread.start();
    }

    public void stop() {
        // Clearing the flag and joining first keeps the reader from writing after the header is in
        // place or the file is closed.
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        if (file != null) {
            try {
                ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                // Mono 16-bit PCM: byte rate 88200, block align 2. One second of sound gives
                // dataSize 88200, a RIFF size of 88236 and an 88244-byte file.
                header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes())
                        .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                        .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                        .put("data".getBytes()).putInt(dataSize);
                file.seek(0);
                file.write(header.array());
                file.close();
                File in = new File(filePath);
                // For /dir/a.wav the stretched copy is /dir/outputa.wav.
                soundStretch(filePath, new File(in.getParent(), "output" + in.getName()).getPath(),
                        Const.tempo, Const.pitch, Const.rate);
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
    }

    public void release() {
        audioRecord.release();
    }
}
