package com.jalnoren.plugin.record;

import static org.junit.Assert.*;

import android.media.AudioRecord;

import com.jalnoren.plugin.record.third.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * A device whose microphone can't be opened. Its own sandbox loads no native library, so it
 * builds the plug-in as the Activity does, without starting the Activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginErrorTest.NoMicrophone.class)
public class PluginErrorTest {

    @Implements(AudioRecord.class)
    public static class NoMicrophone {
    }

    @Test
    public void pluginReportsRecorderFailure() {
        new PluginRecordNew().onlyMicVolumeListen();
        assertEquals("PluginRecordNew.onlyMicVolumeListen {}", ShadowLog.getLogsForTag("MessageUtil").get(0).msg);
        assertFalse(Const.isRecording);
    }
}
