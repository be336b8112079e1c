/*
 * Records microphone audio to one fixed 3GP file under Const.RECORD_PATH and plays that file back,
 * as a plugin whose lifecycle hooks are mostly empty. The public startRecord checks the
 * record-audio permission and, if it is missing, requests it with code 8451;
 * onRequestPermissionsResult then starts recording for that code. The private startRecord stops
 * any running recorder first, so this class holds at most one MediaRecorder. onDestory calls both
 * stop methods to free the recorder and the player. The mute-listen and average-power methods
 * forward to the RecorderUtil singleton and report any exception through MessageUtil instead of
 * throwing.
 */
package com.jalnoren.plugin.record;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import com.jalnoren.app.App;
import com.jalnoren.app.Const;
import com.jalnoren.plugin.record.util.RecorderUtil;
import com.jalnoren.plugins.BBPlugin;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.MessageUtil;
import com.jalnoren.utils.PermissionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加录音文件功能
 */
public class PluginRecordNew extends BBPlugin {

    /**
     * Non-null only while a recording started here is running; stopRecord releases it and sets it
     * back to null.
     */
    private MediaRecorder mRecorder;
    /**
     * Current playback; null when nothing plays or when MediaPlayer.create failed.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Set before the recorder is built and cleared by stopRecord, including when starting fails.
     */
    private boolean isRecording = false;// 当前是否有录音在进行

    @Override
    public void onCreate() {

    }

    @Override
    protected void onResume() {

    }

    @Override
    protected void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Each stop method does nothing when its object is already null, so this can run at any time.
     */
    @Override
    public void onDestory() {
        stopRecord();
        stopPlayRecord();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Grant results are not inspected; the private startRecord checks the permission again, so
     * after a denial it does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.t("onRequestPermissionsResult:" + requestCode + "== ");
        if (requestCode == 8451) {
            startRecord();
        }
    }

    @Override
    public void onFinish() {

    }

    /**
     * 是否可以点击录音
     *
     * @return
     */
    public boolean canRecord() {
        // True until startRecord sets the flag, and true again after stopRecord.
        return !isRecording;
    }

    /**
     * uuid, tempo, pitch and rate are not used; the output is always the same file.
     */
    public void startRecord(String uuid, Float tempo, Float pitch, Float rate) {
        if (PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            startRecord();
        } else {
            PermissionUtil.requestPermission(Manifest.permission.RECORD_AUDIO, 8451);
        }
    }

    private void startRecord() {

        LogUtil.t("PLUGIN startRecord");

        if (PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            // Fixed name, so each recording overwrites the last one and playRecord always plays
            // the newest.
            String newFileName = Const.RECORD_PATH + "/aaa.3gp";

            // Releases a recorder left over from an earlier call before a new one is created.
            stopRecord();
            isRecording = true;

            // A mkdirs failure is only logged; a missing folder then makes prepare throw, which
            // the catch below handles.
            try {
                //如果不存在路径
                File file = new File(Const.RECORD_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
                LogUtil.t("mkdirs error");
                e.printStackTrace();
            }

            //先删除掉同名文件
            BBFileUtil.removeFile(newFileName);

            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, start. A different order throws IllegalStateException.
            try {
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setOutputFile(newFileName);
                mRecorder.prepare();
                mRecorder.start();
                if (mRecorder != null) {
                    //将最大振幅换算成分贝
                    float ratio = mRecorder.getMaxAmplitude();
                    // Skips log10 of 0 or 1. Example: an amplitude of 1000 gives 20 * 3 = 60 dB.
                    if (ratio > 1) {
                        com.jalnoren.plugin.record.third.Const.volume = (float) (20 * Math.log10(ratio));
                    }
                }

            } catch (Exception e) {
                LogUtil.t("startRecord error");
                e.printStackTrace();
                // Releases the recorder that failed and clears isRecording.
                stopRecord();
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Cleared before stopping, so canRecord returns true again even if stop throws.
        isRecording = false;
        try {
            if (mRecorder != null) {
                // stop throws a RuntimeException when no data has been captured yet; the catch
                // handles that.
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }
        } catch (Exception e) {
            // On failure the recorder is still released and dropped, so the next startRecord builds
            // a new one.
            LogUtil.e(e);
            mRecorder.release();
            mRecorder = null;
        }

    }

    /**
     * uuid is not used; this plays the fixed file that startRecord writes.
     */
    public void playRecord(String uuid) {

        LogUtil.t("Plugin playRecord");

        //先停止当前播放
        stopPlayRecord();

        Uri uri = Uri.parse(Const.RECORD_PATH + "/aaa.3gp");
        // MediaPlayer.create prepares synchronously and returns null on failure, for example when
        // nothing has been recorded yet, so then nothing plays.
        mMediaPlayer = MediaPlayer.create(App.get(), uri);
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }

    }

    /**
     * Does nothing when no player exists.
     */
    public void stopPlayRecord() {
        if (mMediaPlayer != null) {
            //正在播放时停止播放
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    /**
     * Returns the level kept in the shared volume field, or 0 if the lookup throws.
     */
    public float recordAveragePower() {
        float res = 0f;
        try {
            res = RecorderUtil.recordAveragePower();
        } catch (Exception e) {
            e.printStackTrace();

            // The error is reported with the class name, the method name and an empty map.
            Map<String, String> map = new HashMap<String, String>();
            MessageUtil.error(this.getClass().getSimpleName(), "recordAveragePower", map);
        }
        return res;
    }

    /**
     * Only sets the shared flag; this call captures no audio.
     */
    public void startMuteListen() {
        try {
            RecorderUtil.get().startMuteListen();
        } catch (Exception e) {
            e.printStackTrace();

            Map<String, String> map = new HashMap<String, String>();
            MessageUtil.error(this.getClass().getSimpleName(), "startMuteListen", map);
        }
    }

    public boolean isMuteListen() {
        boolean res = false;
        try {
            res = RecorderUtil.get().isMuteListen();
        } catch (Exception e) {
            e.printStackTrace();

            Map<String, String> map = new HashMap<String, String>();
            MessageUtil.error(this.getClass().getSimpleName(), "isMuteListen", map);
        }
        return res;
    }

    /**
     * Capture started here is ended by RecorderUtil's stopRecord, not by this class's stopRecord,
     * which only handles mRecorder.
     */
    public void onlyMicVolumeListen() {
        try {
            RecorderUtil.get().onlyMicVolumeListen();
        } catch (Exception e) {
            e.printStackTrace();

            Map<String, String> map = new HashMap<String, String>();
            MessageUtil.error(this.getClass().getSimpleName(), "onlyMicVolumeListen", map);
        }
    }

    public void stopMuteListen() {
        try {
            RecorderUtil.get().stopMuteListen();
        } catch (Exception e) {
            e.printStackTrace();

            Map<String, String> map = new HashMap<String, String>();
            MessageUtil.error(this.getClass().getSimpleName(), "stopMuteListen", map);
        }
    }

}
