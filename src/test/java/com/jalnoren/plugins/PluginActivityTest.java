/*
 * A fresh PluginActivity starts for each test, and the tests exercise the plug-in it registers.
 * They cover the launcher entry, recording with and without RECORD_AUDIO, the permission round
 * trip, playing only a file that exists, the mute-listen flag, AMR duration counting and the Weibo
 * share callback.
 */
package com.jalnoren.plugins;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;

import com.jalnoren.app.App;
import com.jalnoren.app.Const;
import com.jalnoren.plugin.record.PluginRecordNew;
import com.jalnoren.plugin.record.util.RecorderUtil;
import com.jalnoren.utils.SDCardUtil;
import com.ralbetec.jalnoren.polite.WBShareActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {

    private PluginActivity activity;
    private PluginRecordNew plugin;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(PluginActivity.class);
        plugin = (PluginRecordNew) activity.getPlugin("PluginRecordNew");
    }

    @Test
    public void launcherStartsAppRecorderAndPlugin() {
        // The package's launch intent must resolve to PluginActivity, so the manifest declares it
        // as launcher.
        assertEquals(PluginActivity.class.getName(), App.get().getPackageManager()
                .getLaunchIntentForPackage("com.ralbetec.jalnoren.polite").getComponent().getClassName());
        assertSame(activity, PluginActivity.get());
        assertNotNull(plugin);
        // The bbmodule folder is expected to exist straight after setup.
        assertTrue(new File(SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/bbmodule").isDirectory());
    }

    @Test
    public void recordsWhilePermitted() {
        shadowOf(App.get()).grantPermissions(RECORD_AUDIO);
        assertTrue(plugin.canRecord());
        plugin.startRecord("uuid", 0f, 0f, 0f);
        // canRecord reads as "not busy": false while recording, true again after stop.
        assertFalse(plugin.canRecord());
        assertTrue(new File(Const.RECORD_PATH).isDirectory());
        plugin.stopRecord();
        assertTrue(plugin.canRecord());
    }

    @Test
    public void asksForPermissionAndRecordsOnlyWhenGranted() {
        plugin.startRecord("uuid", 0f, 0f, 0f);
        // Without the grant, startRecord is expected to request code 8451. A denied result leaves
        // it idle, and the grant must reach the App before a granted result starts recording.
        assertEquals(8451, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(8451, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_DENIED});
        assertTrue(plugin.canRecord());
        shadowOf(App.get()).grantPermissions(RECORD_AUDIO);
        activity.onRequestPermissionsResult(8451, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_GRANTED});
        assertFalse(plugin.canRecord());
        plugin.stopRecord();
    }

    @Test
    public void playsOnlyAnExistingRecording() {
        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        plugin.playRecord("uuid");
        // The first call may create no player, hence the null check; with no media info
        // registered, nothing may play.
        assertFalse(created[0] != null && created[0].isPlaying());
        // The test expects "uuid" to play RECORD_PATH/aaa.3gp.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.get(), Uri.parse(Const.RECORD_PATH + "/aaa.3gp")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        plugin.playRecord("uuid");
        assertTrue(created[0].isPlaying());
        plugin.stopPlayRecord();
        // stopPlayRecord is expected to release the player, which puts its shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
    }

    @Test
    public void muteListenFlagFollowsPlugin() {
        plugin.startMuteListen();
        assertTrue(plugin.isMuteListen());
        plugin.stopMuteListen();
        assertFalse(plugin.isMuteListen());
    }

    @Test
    public void amrDurationCountsFrames() throws Exception {
        // "#!AMR\n" and 50 frames of mode 7: a header byte and 31 bytes each, 20 ms each.
        byte[] amr = new byte[6 + 50 * 32];
        // 6 + 50 × 32 = 1606 bytes, and 50 frames × 20 ms give the expected 1000 ms.
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) {
            // Only each frame's header byte is set; the 31 data bytes stay zero, since only
            // headers bear on the expected count.
            amr[i] = 0x3C;
        }
        File file = new File(App.get().getCacheDir(), "a.amr");
        Files.write(file.toPath(), amr);
        assertEquals(1000, RecorderUtil.get().getEasyRecordSoundDuration(file.getPath()));
    }

    @Test
    public void weiboShareCallbackOpensAndCloses() {
        // setupActivity runs create through resume; isFinishing is true once finish() was called
        // on the way.
        assertTrue(Robolectric.setupActivity(WBShareActivity.class).isFinishing());
    }
}
