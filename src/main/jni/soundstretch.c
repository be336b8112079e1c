/*
 * soundstretch: ExtAudioRecorder's native side. Runs a 16-bit mono PCM WAV file through SoundTouch
 * into another WAV file; tempo and rate are percent changes and pitch is in semitones.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <SoundTouchDLL.h>

#define CHUNK 4096

JNIEXPORT void JNICALL Java_com_jalnoren_plugin_record_third_ExtAudioRecorder_soundStretch(
        JNIEnv *env, jclass cls, jstring inPath, jstring outPath, jfloat tempo, jfloat pitch, jfloat rate) {
    const char *inName = (*env)->GetStringUTFChars(env, inPath, NULL);
    const char *outName = (*env)->GetStringUTFChars(env, outPath, NULL);
    FILE *in = fopen(inName, "rb");
    FILE *out = fopen(outName, "wb");
    unsigned char header[44];
    short samples[CHUNK];
    uint32_t sampleRate, dataSize = 0, riffSize;
    size_t read, received;
    HANDLE st = soundtouch_createInstance();

    if (in && out && fread(header, 1, sizeof header, in) == sizeof header) {
        memcpy(&sampleRate, header + 24, 4);
        soundtouch_setSampleRate(st, sampleRate);
        soundtouch_setChannels(st, 1);
        soundtouch_setTempoChange(st, tempo);
        soundtouch_setPitchSemiTones(st, pitch);
        soundtouch_setRateChange(st, rate);
        fwrite(header, 1, sizeof header, out);
        do {
            read = fread(samples, 2, CHUNK, in);
            if (read > 0) {
                soundtouch_putSamples_i16(st, samples, read);
            } else {
                soundtouch_flush(st);
            }
            while ((received = soundtouch_receiveSamples_i16(st, samples, CHUNK)) > 0) {
                fwrite(samples, 2, received, out);
                dataSize += received * 2;
            }
        } while (read > 0);
        /* The copied header keeps the format; only the sizes change. */
        riffSize = dataSize + 36;
        fseek(out, 4, SEEK_SET);
        fwrite(&riffSize, 4, 1, out);
        fseek(out, 40, SEEK_SET);
        fwrite(&dataSize, 4, 1, out);
    }
    soundtouch_destroyInstance(st);
    if (in) fclose(in);
    if (out) fclose(out);
    (*env)->ReleaseStringUTFChars(env, inPath, inName);
    (*env)->ReleaseStringUTFChars(env, outPath, outName);
}
