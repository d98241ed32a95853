/*
 * Covers the mixer screen's choices: the default silence and labels on opening, the music 1 list
 * fed from MediaIndex rows, the delay list, and the four-option music 2 overlay with its file pick
 * and recording paths. It also covers back handling and PathUtil's URI resolution. The chosen
 * paths live in static fields of MainActivity and Const, so the tests read them directly and pause
 * and resume the mixer when they need its labels redrawn. record is static so that
 * RecordedAudioTest can get the recorder's answer the same way.
 */
package talrenex.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;

public class MixerTest extends AppTest {

    @Test
    public void theMixerOpensWithTheDefaultSilenceOnStorageAndNoTracks() {
        MainActivity m = openMixer().get();
        // The default delay, entry 0, already has its clip written with content under .Silence.
        assertTrue(new File(appDir, ".Silence/" + DelaytimeActivity.mSongs[0] + ".mp3").length() > 0);
        assertEquals("None", m.music1.getText().toString());
        assertEquals("None", m.music2.getText().toString());
        assertEquals(DelaytimeActivity.names[0], m.delaytime.getText().toString());
        // The volume bar's progress becomes the music stream volume one to one: 3 gives 3.
        m.volume.setProgress(3);
        AudioManager audio = (AudioManager) m.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicOneListPlaysAFileAndPicksOne() throws Exception {
        ActivityController<MainActivity> mixer = openMixer();
        File a = tone(new File(appDir, "a.mp3"), 440, 1), b = tone(new File(appDir, "b.mp3"), 880, 1);
        // Each row is a title and a file path, and the list shows the titles in row order.
        MediaIndex.rows.add(new String[]{"A", a.getPath()});
        MediaIndex.rows.add(new String[]{"B", b.getPath()});
        mixer.get().music1Lay.performClick();
        MusicFilesActivity list = startNext(mixer.get(), MusicFilesActivity.class).get();
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(list.items));
        View play = row(list.findViewById(R.id.list), 1).findViewById(R.id.playPause);
        // The first press starts the preview player; the second releases it and clears the field.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(list.mediaPlayer).getState());
        play.performClick();
        assertNull(list.mediaPlayer);

        // Tapping the row itself picks b. The mixer label shows the file name once the mixer
        // resumes, and Const.musicfilepos records position 1.
        row(list.findViewById(R.id.list), 1).performClick();
        mixer.pause().resume();
        assertEquals("b.mp3", mixer.get().music1.getText().toString());
        assertEquals(b.getPath(), MainActivity.music1Path);
        assertEquals(1, Const.musicfilepos);
    }

    @Test
    public void anEmptyMediaIndexGivesAnEmptyList() {
        MainActivity m = openMixer().get();
        m.music1Lay.performClick();
        assertEquals(0, startNext(m, MusicFilesActivity.class).get().items.length);
    }

    @Test
    public void thePickedDelayShowsAndItsClipIsOnStorage() {
        ActivityController<MainActivity> mixer = openMixer();
        mixer.get().delayLay.performClick();
        // Entry 2 is chosen, so the label shows names[2], its clip is written under .Silence and
        // Const.delaypos becomes 2.
        choose(mixer, DelaytimeActivity.class, 2);
        assertEquals(DelaytimeActivity.names[2], mixer.get().delaytime.getText().toString());
        assertEquals(new File(appDir, ".Silence/" + DelaytimeActivity.mSongs[2] + ".mp3").getPath(), MainActivity.silencePath);
        assertTrue(new File(MainActivity.silencePath).length() > 0);
        assertEquals(2, Const.delaypos);
    }

    @Test
    public void musicTwoOverlayListsFourOptionsAndNoneClears() {
        MainActivity m = openMixer().get();
        // A stale music 2 path is set first so that the None option can be seen to clear it.
        MainActivity.music2Path = "x.mp3";
        overlayRow(m, 0);
        RecyclerView options = m.musicListRecyclerview;
        assertEquals(4, options.getAdapter().getItemCount());
        assertEquals(View.GONE, m.preReLay.getVisibility());
        assertNull(MainActivity.music2Path);
        assertEquals("None", m.music2.getText().toString());

        // Option 1 opens the text to speech screen.
        overlayRow(m, 1);
        startNext(m, TextToSpeechActivity.class);
    }

    @Test
    public void aPickedAudioFileBecomesMusicTwoUnlessItCannotBeResolved() {
        MainActivity m = openMixer().get();
        pickAudio(m, Uri.fromFile(new File(appDir, "song.mp3")));
        assertEquals("song.mp3", m.music2.getText().toString());

        // An unresolvable content URI changes nothing: the earlier path and label stay and pos
        // remains 0.
        pickAudio(m, Uri.parse("content://nowhere/1"));
        assertEquals(new File(appDir, "song.mp3").getPath(), MainActivity.music2Path);
        assertEquals("song.mp3", m.music2.getText().toString());
        assertEquals(0, m.pos);
    }

    @Test
    public void aRecordingBecomesMusicTwoAndCancelShowsTheToast() throws Exception {
        MainActivity m = openMixer().get();
        // No file exists at filePath yet, so the recorder answers cancelled, a toast says so and
        // music 2 stays empty.
        assertEquals(Activity.RESULT_CANCELED, record(m));
        assertEquals("No audio is recorded.", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.music2Path);

        // With a tone written where the recorder saves, it answers OK. The recording becomes music
        // 2, and RecordedAudioActivity opens with its path.
        tone(new File(m.filePath), 300, 1);
        assertEquals(Activity.RESULT_OK, record(m));
        assertEquals(m.filePath, MainActivity.music2Path);
        assertEquals("RecordedAudio.mp3", m.music2.getText().toString());
        RecordedAudioActivity recorded = startNext(m, RecordedAudioActivity.class).get();
        assertEquals(m.filePath, recorded.getIntent().getStringExtra("path"));
    }

    /** Music 2, option "record": the recorder screen answers, and the mixer gets its answer. */
    static int record(MainActivity m) {
        // Option 3 must launch the recorder for a result, with request code 0 and the mixer's
        // filePath as an extra.
        overlayRow(m, 3);
        ShadowActivity.IntentForResult request = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        assertEquals(m.filePath, request.intent.getStringExtra("filePath"));
        // AudioRecorderActivity runs on the very intent the mixer sent and answers OK only when a
        // file already exists at filePath. Its code and data are then handed back to the mixer as
        // if it had returned.
        ShadowActivity recorder = shadowOf(start(AudioRecorderActivity.class, request.intent).get());
        shadowOf(m).receiveResult(request.intent, recorder.getResultCode(), recorder.getResultIntent());
        return recorder.getResultCode();
    }

    @Test
    public void backClosesTheOverlayFirstThenClearsTheChoicesAndCloses() throws Exception {
        ActivityController<MainActivity> mixer = openMixer();
        MainActivity m = mixer.get();
        pickAudio(m, Uri.fromFile(new File(appDir, "song.mp3")));
        m.music2Lay.performClick();
        // The first back only hides the overlay and keeps the picked file.
        m.onBackPressed();
        assertEquals(View.GONE, m.preReLay.getVisibility());
        assertEquals("song.mp3", MainActivity.music2FileName);
        // The second back clears the static choices and finishes.
        m.onBackPressed();
        assertNull(MainActivity.music2FileName);
        assertNull(MainActivity.silencePath);
        assertTrue(m.isFinishing());
    }

    @Test
    public void pathUtilResolvesFileDocumentAndIndexedUris() {
        Context context = RuntimeEnvironment.getApplication();
        // A file URI gives its path unchanged.
        assertEquals("/sdcard/a.mp3", PathUtil.getPath(context, Uri.parse("file:///sdcard/a.mp3")));
        // A primary external-storage document id, primary:Music/a.mp3 once percent-decoded, maps
        // under the external storage directory.
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "Music/a.mp3").getPath(), PathUtil.getPath(context,
                Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMusic%2Fa.mp3")));
        MediaIndex.rows.add(new String[]{"B", "/music/b.mp3"});
        // A media content URI is answered from the MediaIndex rows.
        assertEquals("/music/b.mp3", PathUtil.getPath(context, Uri.parse("content://media/external/audio/media/7")));
        MediaIndex.rows.clear();
        // With the index empty, a media URI and a URI of an unknown authority both throw
        // IllegalArgumentException.
        for (String unresolvable : new String[]{"content://media/external/audio/media/8", "content://nowhere/1"}) {
            try {
                PathUtil.getPath(context, Uri.parse(unresolvable));
                fail(unresolvable);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
