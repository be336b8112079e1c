/*
 * RecorderUtil runs with the real ExtAudioRecorder on a SineMicrophone. The tests check the
 * reported power, the WAV header and samples, the stretched copy's length and its playback, that a
 * second start is ignored, and that volume-only listening leaves no file. Each test gets a fresh
 * microphone and Activity from setUp.
 */
package com.jalnoren.plugin.record;

import static com.jalnoren.plugin.record.SineMicrophone.SECOND;
import static org.junit.Assert.*;

import android.media.MediaPlayer;
import android.net.Uri;

import com.jalnoren.app.App;
import com.jalnoren.plugin.record.third.Const;
import com.jalnoren.plugin.record.util.RecorderUtil;
import com.jalnoren.plugins.PluginActivity;
import com.jalnoren.utils.SDCardUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecorderEngineTest {

    private final SineMicrophone mic = new SineMicrophone();
    private PluginRecordNew plugin;
    private File folder;

    @Before
    public void setUp() {
        ShadowAudioRecord.setSource(mic);
        plugin = (PluginRecordNew) Robolectric.setupActivity(PluginActivity.class).getPlugin("PluginRecordNew");
        folder = new File(SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/bbmodule");
    }

    /**
     * The count is set before start so no read finds an empty microphone; after awaitHandedOut,
     * stopRecord's join still lets the reader write the last buffer.
     */
    private void record(String name, float tempo, int samples) throws InterruptedException {
        mic.left.set(samples);
        RecorderUtil.get().startRecord(name, tempo, 0, 0);
        mic.awaitHandedOut();
    }

    @Test
    public void voiceChangedRecordingWritesWavAndStretchedOutput() throws Exception {
        assertTrue(RecorderUtil.get().canRecord());
        record("a.wav", 100, SECOND);
        // The sine's largest sample falls just short of 10000, so the power is just under 80,
        // hence the tolerance.
        assertEquals(80, plugin.recordAveragePower(), 0.1);
        RecorderUtil.get().stopRecord();
        assertEquals(0, plugin.recordAveragePower(), 0);

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(folder, "a.wav").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // 44-byte header plus 2 bytes for each of 44100 samples: 88244.
        assertEquals(44 + 2 * SECOND, wav.capacity());
        assertEquals(2 * SECOND, wav.getInt(40));
        // Offsets 24 and 40 are the header's sample-rate and data-size fields.
        assertEquals(SECOND, wav.getInt(24));
        // Sample 5 sits at byte 54; the phase starts at 0 on this fresh microphone, so it is
        // 10000·sin(0.5), 4794.
        assertEquals((short) (10000 * Math.sin(0.5)), wav.getShort(44 + 2 * 5));
        // Tempo +100 % plays in half the time.
        File output = new File(folder, "outputa.wav");
        // 88200 data bytes halve to 44100, give or take 2205.
        assertEquals(SECOND, output.length() - 44, SECOND / 20);
        // 500 ms matches the halved length; playRecord must open outputa.wav, the only source
        // registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.get(), Uri.fromFile(output)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        RecorderUtil.get().playRecord("a.wav");
        assertTrue(created[0].isPlaying());
        RecorderUtil.get().stopPlayRecord();
        assertFalse(created[0].isPlaying());

        record("b.wav", 0, SECOND);
        RecorderUtil.get().stopRecord();
        // Tempo, pitch and rate 0 leave the copy the same length.
        assertEquals(new File(folder, "b.wav").length(), new File(folder, "outputb.wav").length());
    }

    @Test
    public void secondStartWhileRecordingIsIgnored() throws Exception {
        record("a.wav", 0, 0);
        // While a.wav records, a start with tempo 50 is expected to change neither Const.tempo nor
        // the folder.
        RecorderUtil.get().startRecord("b.wav", 50, 0, 0);
        assertEquals(0, Const.tempo, 0);
        RecorderUtil.get().stopRecord();
        assertFalse(new File(folder, "b.wav").exists());
    }

    @Test
    public void onlyMicVolumeListenReportsVolumeAndKeepsNoFile() throws Exception {
        mic.left.set(SECOND);
        plugin.onlyMicVolumeListen();
        mic.awaitHandedOut();
        assertEquals(80, plugin.recordAveragePower(), 0.1);
        RecorderUtil.get().stopRecord();
        assertEquals(0, plugin.recordAveragePower(), 0);
        // Volume-only listening is expected to write nothing to bbmodule.
        assertEquals(0, folder.list().length);
    }
}
