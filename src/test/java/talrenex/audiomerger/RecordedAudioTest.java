/*
 * Checks the screen shown after a recording. Before each test, a 1 s tone is written at the
 * mixer's recorder path, so the recorder answers OK through MixerTest.record, and the
 * RecordedAudioActivity that follows is opened. The tests then use its play, next with or without
 * echo, and back.
 */
package talrenex.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

public class RecordedAudioTest extends AppTest {
    RecordedAudioActivity recorded;
    File recording;

    @Before
    public void record() throws Exception {
        MainActivity m = openMixer().get();
        recording = tone(new File(m.filePath), 400, 1);
        MixerTest.record(m);
        recorded = startNext(m, RecordedAudioActivity.class).get();
    }

    @Test
    public void playPlaysTheRecordingAndStopsOnTheSecondPress() {
        assertEquals(recording.getPath(), recorded.path);
        recorded.play.performClick();
        assertEquals(State.STARTED, shadowOf(recorded.mediaPlayer).getState());
        assertEquals(DataSource.toDataSource(recording.getPath()), shadowOf(recorded.mediaPlayer).getDataSource());
        recorded.play.performClick();
        assertNull(recorded.mediaPlayer);
    }

    @Test
    public void nextWithEchoMakesAnEchoedCopyMusicTwo() throws Exception {
        // The echo switch starts on, and the echoed copy is made before the screen closes, so the
        // test waits for the close.
        recorded.next.performClick();
        waitUntil(recorded::isFinishing);
        File echoed = new File(recording.getParent(), "EchoRecordedAudio.mp3");
        assertEquals(echoed.getPath(), MainActivity.music2Path);
        // Files.mismatch gives -1 only for identical files, so the echoed copy must differ from
        // the recording.
        assertNotEquals(-1L, Files.mismatch(recording.toPath(), echoed.toPath()));
    }

    @Test
    public void nextWithoutEchoKeepsTheRecordingAsMusicTwo() {
        // With echo off, next closes at once and adds no copy.
        recorded.echoswitch.setChecked(false);
        recorded.next.performClick();
        assertTrue(recorded.isFinishing());
        assertEquals(recording.getPath(), MainActivity.music2Path);
    }

    @Test
    public void backClearsMusicTwo() {
        recorded.back.performClick();
        assertTrue(recorded.isFinishing());
        assertNull(MainActivity.music2Path);
    }
}
