/*
 * Runs the mixer's play and save on two generated tones, one low and one high. Play is checked
 * through the shadow media players' states while the main looper's clock is advanced. Save is
 * checked on the real file it writes: ffprobe measures its length, and ffmpeg measures its
 * loudness in a low and a high band, so the test needs both tools.
 */
package talrenex.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.time.Duration;

public class MergeTest extends AppTest {

    /**
     * The clip at MainActivity.silencePath is registered too, because play uses it between loops
     * of the shorter track.
     */
    private ActivityController<MainActivity> mixerWithTracks(double seconds1, double seconds2) throws Exception {
        ActivityController<MainActivity> mixer = openMixer();
        chooseAll(mixer, tone(new File(appDir, "low.mp3"), 300, seconds1), tone(new File(appDir, "high.mp3"), 2500, seconds2), 0);
        register(new File(MainActivity.silencePath));
        return mixer;
    }

    @Test
    public void playStartsBothTracksAndLoopsTheShorterThroughTheSilence() throws Exception {
        // Track 1 lasts 4 s and track 2 lasts 1 s. After track 2's length plus 50 ms, track 2 has
        // completed and the silence is playing; after the silence's own length, track 2 starts
        // again.
        MainActivity m = mixerWithTracks(4, 1).get();
        m.play.performClick();
        assertEquals(State.STARTED, shadowOf(m.music1MP).getState());
        assertEquals(State.STARTED, shadowOf(m.music2MP).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(m.music2MP.getDuration() + 50));
        assertEquals(State.STARTED, shadowOf(m.silenceMP).getState());
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(m.music2MP).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(m.silenceMP.getDuration()));
        assertEquals(State.STARTED, shadowOf(m.music2MP).getState());
    }

    @Test
    public void playOrSaveWithATrackMissingOnlyShowsTheDialog() {
        MainActivity m = openMixer().get();
        for (int button : new int[]{R.id.play, R.id.save}) {
            // Reset so that the dialog read next is the one this click opened.
            ShadowAlertDialog.reset();
            m.findViewById(button).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(m.getString(R.string.music_path_empty), shadowOf(dialog).getMessage().toString());
            // A missing track stops play before any player starts.
            assertEquals(State.IDLE, shadowOf(m.music1MP).getState());
        }
    }

    @Test
    public void saveMergesBothTracksIntoAnMp3ThatTheListShowsFirst() throws Exception {
        // With tracks of 1.5 s and 6 s, the mix must last about as long as the longer one: 6 s,
        // within 0.5 s.
        ActivityController<MainActivity> mixer = mixerWithTracks(1.5, 6);
        MainActivity m = mixer.get();
        m.save.performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        EditText editText = name.findViewById(R.id.editText);
        assertTrue(editText.getText().toString().startsWith("Djmusic-"));
        // A blank name is refused with an error.
        editText.setText("  ");
        name.findViewById(R.id.okay).performClick();
        assertNotNull(editText.getError());

        editText.setText("party mix");
        name.findViewById(R.id.okay).performClick();
        // Saving ends by closing the mixer, so the test waits for that before reading the file.
        waitUntil(m::isFinishing);
        File mix = new File(merged, "party mix.mp3");
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", mix.getPath()).trim());
        assertEquals(6, seconds, 0.5);
        // The low tone's 300 lies well under the 600 Hz low-pass, and the high tone's 2500 lies
        // well over the 1800 Hz high-pass. So each band measuring above -40 dB shows that its
        // track is in the mix.
        assertTrue("the low track is in it", loudness(mix, "lowpass=f=600") > -40);
        assertTrue("the high track is in it", loudness(mix, "highpass=f=1800") > -40);

        // Pausing and resuming the list screen makes it show the new mix, which comes first as the
        // newest file.
        first.pause().resume();
        assertEquals("party mix", FirstActivity.ringtones.get(0));
    }

    /** Mean volume in dB of what the filter lets through. */
    private static double loudness(File file, String filter) throws Exception {
        String out = run("ffmpeg", "-nostdin", "-i", file.getPath(), "-af", filter + ",volumedetect", "-f", "null", "-");
        // (?s) lets .* run across ffmpeg's many output lines, and the greedy prefix picks the last
        // mean_volume. With no match, the whole output stays and parseDouble throws.
        return Double.parseDouble(out.replaceAll("(?s).*mean_volume: (-?[0-9.]+) dB.*", "$1"));
    }
}
