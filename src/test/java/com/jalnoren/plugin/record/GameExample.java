/*
 * Walks the plug-in through recording, playback, mute listening and volume-only listening, then
 * drives RecorderUtil directly through a voice-changed recording, printing results instead of
 * asserting. SineMicrophone feeds every AudioRecord, and the create listener captures each new
 * player for play() to report on. Each listening step first loads the microphone and waits until
 * it is drained, so the printed power comes from sine data.
 */
package com.jalnoren.plugin.record;

import static com.jalnoren.plugin.record.SineMicrophone.SECOND;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.net.Uri;

import com.jalnoren.app.App;
import com.jalnoren.app.Const;
import com.jalnoren.plugin.record.util.RecorderUtil;
import com.jalnoren.plugins.PluginActivity;
import com.jalnoren.utils.SDCardUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The game's part: starts the launcher Activity, reaches the plug-in by its name and calls it as
 * the game would, printing what each call gives. Run with: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * One slot, written by the create listener and read by play(); it holds only the newest
     * player.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];

    /**
     * Media info must be registered for the exact source before the call, or the shadow player has
     * nothing to prepare: 1000 ms long, no preparation delay.
     */
    private void play(String path, Runnable play) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.get(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.run();
        System.out.println("playing " + path + ": " + player[0].isPlaying());
    }

    @Test
    public void run() throws Exception {
        SineMicrophone mic = new SineMicrophone();
        ShadowAudioRecord.setSource(mic);
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        PluginActivity activity = Robolectric.setupActivity(PluginActivity.class);
        // Granted after setup and before the first startRecord, so recording starts without a
        // permission round trip.
        shadowOf(App.get()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PluginRecordNew plugin = (PluginRecordNew) activity.getPlugin("PluginRecordNew");

        System.out.println("canRecord: " + plugin.canRecord());
        plugin.startRecord("uuid", 0f, 0f, 0f);
        System.out.println("recording, canRecord: " + plugin.canRecord());
        plugin.stopRecord();
        System.out.println("stopped, canRecord: " + plugin.canRecord());
        // Robolectric's recorder writes no sound: its speaker is told that aaa.3gp lasts a second.
        play(Const.RECORD_PATH + "/aaa.3gp", () -> plugin.playRecord("uuid"));
        plugin.stopPlayRecord();
        plugin.startMuteListen();
        System.out.println("isMuteListen: " + plugin.isMuteListen());
        plugin.stopMuteListen();
        System.out.println("after stopMuteListen: " + plugin.isMuteListen());
        // One second, 44100 samples; after awaitHandedOut the power reflects the 10000 amplitude,
        // about 80.
        mic.left.set(SECOND);
        plugin.onlyMicVolumeListen();
        mic.awaitHandedOut();
        System.out.println("onlyMicVolumeListen, recordAveragePower: " + plugin.recordAveragePower());
        // Stopping through RecorderUtil also ends the volume-only listen the plug-in started.
        RecorderUtil.get().stopRecord();
        System.out.println("after stopRecord: " + plugin.recordAveragePower());

        RecorderUtil util = RecorderUtil.get();
        System.out.println("RecorderUtil canRecord: " + util.canRecord());
        // Two seconds of sine, so voice.wav should hold 44 + 176400 = 176444 bytes.
        mic.left.set(2 * SECOND);
        util.startRecord("voice.wav", 50, 3, 0);
        mic.awaitHandedOut();
        System.out.println("recording, recordAveragePower: " + plugin.recordAveragePower());
        util.stopRecord();
        File folder = new File(SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/bbmodule");
        for (String name : new String[]{"voice.wav", "outputvoice.wav"}) {
            System.out.println(name + ": " + new File(folder, name).length() + " bytes");
        }
        // playRecord is expected to open the stretched copy, so the media info goes under that
        // file's Uri.
        play(Uri.fromFile(new File(folder, "outputvoice.wav")).toString(), () -> util.playRecord("voice.wav"));
        util.stopPlayRecord();
    }
}
