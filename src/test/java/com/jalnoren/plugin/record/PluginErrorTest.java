/*
 * Two failures are checked. A MediaRecorder that throws on start must leave the plug-in idle and
 * the recorder released. A volume listen that can't start must report through MessageUtil and
 * leave the recording flag clear.
 */
package com.jalnoren.plugin.record;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jalnoren.app.App;
import com.jalnoren.plugin.record.third.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * A device whose microphone can't be opened. Its own sandbox loads no native library, so it
 * builds the plug-in as the Activity does, without starting the Activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PluginErrorTest.NoMicrophone.class, PluginErrorTest.BusyRecorder.class})
public class PluginErrorTest {

    // With no implementation methods, it takes the place of Robolectric's own AudioRecord shadow
    // here.
    @Implements(AudioRecord.class)
    public static class NoMicrophone {
    }

    /** The microphone is held by another app: start and stop fail. */
    @Implements(MediaRecorder.class)
    public static class BusyRecorder extends ShadowMediaRecorder {
        /**
         * Static, so the test can reach the recorder that threw; each start overwrites it.
         */
        static BusyRecorder last;

        @Implementation
        protected void start() {
            last = this;
            throw new IllegalStateException();
        }

        @Implementation
        protected void stop() {
            throw new IllegalStateException();
        }
    }

    @Test
    public void busyMicrophoneReleasesRecorder() {
        shadowOf(App.get()).grantPermissions(RECORD_AUDIO);
        PluginRecordNew plugin = new PluginRecordNew();
        plugin.startRecord("uuid", 0f, 0f, 0f);
        // true means the plug-in is not left marked as recording after the failed start.
        assertTrue(plugin.canRecord());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, BusyRecorder.last.getState());
    }

    @Test
    public void pluginReportsRecorderFailure() {
        new PluginRecordNew().onlyMicVolumeListen();
        // The map is empty, so MessageUtil prints it as {}.
        assertEquals("PluginRecordNew.onlyMicVolumeListen {}", ShadowLog.getLogsForTag("MessageUtil").get(0).msg);
        assertFalse(Const.isRecording);
    }
}
