/*
 * Singleton that records through ExtAudioRecorder, plays files back and counts the length of AMR
 * files, keeping its recording state in the static fields of the third-package Const. init must
 * run first: it loads the soundtouch and soundstretch native libraries, stores the Activity used
 * for toasts and playback, and sets folderPath, which startRecord and playRecord put in front of
 * their paths. canRecord probes the microphone with a MediaRecorder that stays running, and
 * startRecord stops and releases that probe before starting ExtAudioRecorder. Const.isRecording
 * guards startRecord and onlyMicVolumeListen, so a second start is ignored until stopRecord clears
 * it.
 */
package com.jalnoren.plugin.record.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.widget.Toast;

import com.jalnoren.plugin.record.third.Const;
import com.jalnoren.plugin.record.third.ExtAudioRecorder;
import com.jalnoren.utils.SDCardUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音机工具类，提供录音、播放录音相关功能
 * 该类使用单例模式
 */
public class RecorderUtil {

    /**
     * Set by init; canRecord and playRecord use it, so init has to come first.
     */
    private Activity activity;
    /**
     * Static and never reset here, so after one successful probe canRecord returns true without
     * probing again.
     */
    private static boolean isDeviceRecording;
    /**
     * Probe recorder from canRecord; it keeps running until startRecord or onDestory releases it.
     */
    private MediaRecorder recorder;
    private MediaPlayer mediaPlayer;
    /**
     * Created by startRecord or onlyMicVolumeListen and stopped by stopRecord.
     */
    private ExtAudioRecorder extAudioRecorder;
    private String folderPath;// 录音相关文件的存放路径

    /**
     * 获取单例
     *
     * @return 实例
     */
    public static RecorderUtil get() {
        // The JVM initializes RecorderUtilHolder on the first call, so the instance is created
        // lazily, exactly once, under the class-initialization lock.
        return RecorderUtilHolder.INSTANCE;
    }

    private static class RecorderUtilHolder {
        private static final RecorderUtil INSTANCE = new RecorderUtil();
    }

    private RecorderUtil() {
        super();
    }

    public void init(Activity act) {
        activity = act;
        System.loadLibrary("soundtouch");
        System.loadLibrary("soundstretch");
        // folderPath ends with a slash, so the paths built later simply append a file name.
        String jalnorenTempDir = SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/bbmodule/";
        if (!SDCardUtil.checkDirExist(jalnorenTempDir)) {
            SDCardUtil.createDir2SDCard(jalnorenTempDir);
        }
        folderPath = jalnorenTempDir;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
        stopRecord();
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 设备是否可以录音
     *
     * @return
     */
    public boolean canRecord() {
        // The probe starts a real recording to bb.amr; success shows that the microphone can be
        // opened.
        if (!isDeviceRecording) {
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/bb.amr");
                recorder.prepare();
                recorder.start();
                isDeviceRecording = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
                // A Toast has to be shown on the UI thread, and canRecord may run on another
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "The device is not recording!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // False after a failed probe; true after a successful one, and on every later call.
        return isDeviceRecording;
    }

    /**
     * 开始录音
     */
    public void startRecord(String targetPath, float tempo, float pitch, float rate) {
        if (!Const.isRecording) {

            Const.tempo = tempo;
            Const.pitch = pitch;
            Const.rate = rate;

            // Example: targetPath "a.wav" gives folderPath + "a.wav".
            Const.filePath = folderPath + targetPath;
            // Frees the microphone held by the canRecord probe before ExtAudioRecorder opens it.
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // A probe that has captured no data yet can't be stopped.
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
            }
            extAudioRecorder = ExtAudioRecorder.getInstanse(false);
            extAudioRecorder.setOutputFile(Const.filePath);
            extAudioRecorder.prepare();
            extAudioRecorder.start();
            // Set only after start returns, so if prepare or start throws the flag stays false.
            Const.isRecording = true;

        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // The flag and the volume are reset only when an ExtAudioRecorder exists.
        if (Const.isRecording) {
            if (extAudioRecorder != null) {
                extAudioRecorder.stop();
                extAudioRecorder.release();
                Const.isRecording = false;
                // Makes recordAveragePower report 0 once recording has ended.
                Const.volume = 0;
            }
        }
    }

    /**
     * 播放录音
     */
    public void playRecord(String targetPath) {
        stopPlayRecord();
        try {
            System.out.println("================");
            System.out.println("播放录音文件");
            System.out.println("================");
            // Reads a name with "output" put in front: "a.wav" becomes folderPath + "outputa.wav",
            // not the file that startRecord wrote.
            String target = folderPath + "output" + targetPath;
            File sound = new File(target);
            Uri soundUri = Uri.fromFile(sound);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(activity, soundUri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a half-built player so that stopPlayRecord then finds null.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * 停止播放录音
     */
    public void stopPlayRecord() {
        try {
            if (mediaPlayer != null) {
                System.out.println("================");
                System.out.println("停止正在播放录音文件的声音");
                System.out.println("================");
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            System.out.println("================");
            System.out.println("停止播放录音文件异常");
            System.out.println("================");
            e.printStackTrace();
        }
    }

    /**
     * amr文件的总时长
     *
     * @param path amr文件对应的全路径
     * @return amr文件的总时长
     * @throws IOException
     */
    public long getEasyRecordSoundDuration(String path) throws IOException {
        // Indexed by a 4-bit value from each frame's header byte; the entry plus one is the step
        // to the next header byte.
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        int frameCount = 0; // 初始帧数
        try {
            File file = new File(path);
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = file.length(); // 文件的长度
            // The first 6 bytes are skipped before the first header byte is read.
            int pos = 6; // 设置初始位置
            int packedPos = -1;
            byte[] datas = new byte[1]; // 初始数据值
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // Reached when pos equals length exactly, so the read hits end of file.
                    break;
                }
                // Example: byte 0x3C shifted right by 3 is 7, masked is 7, packedSize[7] is 31, so
                // pos moves on by 32. A zero entry still moves pos by 1, so the loop ends.
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }

        // Each frame counts as 20 ms. For example, 50 frames give 1000.
        return frameCount * 20;// 帧数*20
    }

    /**
     * 音量大小Db
     *
     * @return
     */
    public static float recordAveragePower() {
        // Returns the last level stored in Const.volume; stopRecord sets it to 0.
        return Const.volume;
    }

    /**
     * 开启对MicVolume的监听
     */
    public void startMuteListen() {
        // Only sets the shared flag; code that reads Const.startMuteListen acts on it.
        Const.startMuteListen = true;
    }

    /**
     * 判断安卓端的静音监听是否已经开启
     *
     * @return
     */
    public boolean isMuteListen() {
        return Const.startMuteListen;
    }

    /**
     * 只监听麦克风音量，不保存文件；像录音一样由 stopRecord() 结束
     */
    public void onlyMicVolumeListen() {
        // Same guard as startRecord, but no output file is set.
        if (!Const.isRecording) {
            extAudioRecorder = ExtAudioRecorder.getInstanse(false);
            extAudioRecorder.prepare();
            extAudioRecorder.start();
            Const.isRecording = true;
        }
    }

    /**
     * 关闭对MicVolume的监听
     */
    public void stopMuteListen() {
        Const.startMuteListen = false;
    }
}
