/*
 * Process-wide static state for the recording code: recording flag, volume level, mute-listen
 * switch, tempo, pitch and rate, and output path, written and read by RecorderUtil and
 * PluginRecordNew.
 */
package com.jalnoren.plugin.record.third;

public class Const {

    public static boolean isRecording = false;// 当前是否有录音在进行

    public static float volume = 0;// 音量大小Db
    public static float decibel = 0;// 音量大小Db
    public static boolean startMuteListen = false;// 静音监听开关

    public static float tempo = 0;// TEMPO参数
    public static float pitch = 0;// PITCH参数
    public static float rate = 0;// rate参数

    public static String filePath = "";// 录音文件路径
}
