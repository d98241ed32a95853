/*
 * Tests the text to speech screen opened from option 1 of the mixer's music 2 overlay. Before each
 * test, a 1 s tone stands where synthesis writes its file, the shadow engine is told to report
 * success, and the shadow player is given a length for the echo file. The tests then use speak,
 * next, the echo rows and the pitch and rate bars. Results are read from MainActivity.music2Path,
 * the screen's fields and the engine's params bundle.
 */
package talrenex.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class TextToSpeechTest extends AppTest {
    ActivityController<MainActivity> mixer;
    ActivityController<TextToSpeechActivity> controller;
    TextToSpeechActivity tts;
    File speechFile, echoFile;

    @Before
    public void openTextToSpeech() throws Exception {
        // The host's engine writes no text into the file, which holds a real sound instead.
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true");
        // The tone sits at the synthesis path, so the echo step has real audio to run ffmpeg on.
        speechFile = tone(new File(appDir, ".TextToSpeech/SpeechAudio.mp3"), 500, 1);
        echoFile = new File(appDir, ".TextToSpeech/EchoTextToSpeech.mp3");
        // MediaInfo(1500, 0) gives the echo file a 1500 ms length and no preparation delay in the
        // shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(echoFile.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        // These statics are set back to 1 because a test below moves the bars, and the values
        // would otherwise carry into the next test.
        TextToSpeechActivity.pitch = TextToSpeechActivity.speechRate = 1;
        mixer = openMixer();
        overlayRow(mixer.get(), 1);
        controller = startNext(mixer.get(), TextToSpeechActivity.class);
        tts = controller.get();
        // The host's engine tells of a finished synthesis only when asked to.
        shadowOf(tts.textToSpeech).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
    }

    @After
    public void writeSpeechAgain() {
        // Cleared so that the property does not reach other test classes.
        System.clearProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression");
    }

    @Test
    public void speakWithoutEchoSpeaksTheTextAndBlankTextShowsTheError() {
        // Echo is off, so speak goes straight to the engine; blank text gets an error first.
        tts.echoswitch.setChecked(false);
        tts.speechText.setText("  ");
        tts.speak_btn.performClick();
        assertNotNull(tts.speechText.getError());
        tts.speechText.setText("Hello there");
        tts.speak_btn.performClick();
        assertEquals("Hello there", shadowOf(tts.textToSpeech).getLastSpokenText());
    }

    @Test
    public void speakWithEchoPlaysTheEchoedFile() throws Exception {
        tts.speechText.setText("Hello there");
        tts.speak_btn.performClick();
        // With echo on, the speech is filtered first and then played from the echo file, so the
        // test waits for playback.
        waitUntil(() -> tts.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(echoFile.getPath()), shadowOf(tts.mediaPlayer).getDataSource());
        assertTrue(echoFile.length() > 0);
        assertFalse(tts.isFinishing());
    }

    @Test
    public void nextWithEchoMakesTheEchoedFileMusicTwo() throws Exception {
        tts.speechText.setText("Hello there");
        tts.next.performClick();
        waitUntil(tts::isFinishing);
        assertEquals(echoFile.getPath(), MainActivity.music2Path);
        assertTrue(echoFile.length() > 0);
    }

    @Test
    public void nextWithoutEchoMakesTheSpeechMusicTwoAndEmptyTextShowsTheError() {
        // Empty text is refused even with echo on, and the screen stays open.
        tts.next.performClick();
        assertNotNull(tts.speechText.getError());
        assertFalse(tts.isFinishing());
        tts.echoswitch.setChecked(false);
        tts.speechText.setText("Hello there");
        tts.next.performClick();
        assertTrue(tts.isFinishing());
        assertEquals(speechFile.getPath(), MainActivity.music2Path);
        // Resuming the mixer redraws its label from the new path.
        mixer.pause().resume();
        assertEquals("SpeechAudio.mp3", mixer.get().music2.getText().toString());
    }

    @Test
    public void echoRowsPickTheFilterValuesAndTheBarsSetTheEngine() {
        int[] rows = {R.id.ingain_rel, R.id.outgain_rel, R.id.delay_rel, R.id.decay_rel};
        // Row pp, from 1 to 4, opens EchoParamActivity with that pp extra. Picks 0, 9, 5 and 3
        // give in-gain 0.1, out-gain 1.0, delay 500 and decay 0.4, in ffmpeg's aecho order.
        int[] picks = {0, 9, 5, 3};
        for (int pp = 1; pp <= 4; pp++) {
            tts.findViewById(rows[pp - 1]).performClick();
            EchoParamActivity echo = startNext(tts, EchoParamActivity.class).get();
            assertEquals(pp, echo.getIntent().getIntExtra("pp", 0));
            row(echo.findViewById(R.id.list), picks[pp - 1]).performClick();
            assertTrue(echo.isFinishing());
        }
        // The screen reads the chosen values back when it resumes.
        controller.pause().resume();
        assertEquals("aecho=0.1:1.0:500:0.4", tts.echostring);
        assertEquals("500", tts.delay_tv.getText().toString());

        tts.echoswitch.setChecked(false);
        // Turning echo off hides the echo rows.
        assertEquals(View.GONE, tts.echoParams.getVisibility());

        // The framework stores pitch and rate times 100, so bar values 15 and 5 land as 150 and
        // 50, that is 1.5 and 0.5.
        tts.pitchSB.setProgress(15);
        tts.speechRateSB.setProgress(5);
        Bundle params = ReflectionHelpers.getField(tts.textToSpeech, "mParams");
        assertEquals(150, params.getInt("pitch"));
        assertEquals(50, params.getInt("rate"));

        // The next screen starts the engine at the bars' values.
        tts.back.performClick();
        overlayRow(mixer.get(), 1);
        params = ReflectionHelpers.getField(startNext(mixer.get(), TextToSpeechActivity.class).get().textToSpeech, "mParams");
        assertEquals(150, params.getInt("pitch"));
        assertEquals(50, params.getInt("rate"));
    }

    @Test
    public void aFailedSynthesisOrEchoKeepsTheScreenOpen() throws Exception {
        tts.speechText.setText("Hello there");
        // A failed synthesis must leave no dialog showing and go no further.
        shadowOf(tts.textToSpeech).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        tts.next.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Speech that is no sound makes ffmpeg fail; on a device without ffmpeg the field is null.
        shadowOf(tts.textToSpeech).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        Files.write(speechFile.toPath(), "no sound".getBytes());
        // Both runs must end the same way: the toast, no dialog showing and the screen still open.
        for (boolean supported : new boolean[]{true, false}) {
            // Reset so that the wait below ends only on a toast from this run.
            ShadowToast.reset();
            if (!supported) {
                tts.ffmpeg = null;
            }
            tts.next.performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("The echo could not be added", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(tts.isFinishing());
        }
    }

    @Test
    public void backRestoresTheEchoDefaultsAndClearsMusicTwo() {
        // Back puts a changed delay back to the default 110.
        Const.delays = "500";
        MainActivity.music2Path = speechFile.getPath();
        tts.back.performClick();
        assertEquals("110", Const.delays);
        assertNull(MainActivity.music2Path);
        assertTrue(tts.isFinishing());
    }
}
