/*
 * Base for Robolectric tests that drive the app's screens with real audio made by ffmpeg. Before
 * each test, setUpApp grants permissions, creates the output folder, installs a fake media index
 * and resets every static choice. Helpers then open the mixer through FirstActivity, launch
 * whichever screen was last asked for, tap list rows, answer the file picker and wait for
 * background work by spinning the main looper. Audio files are made and measured with the host's
 * ffmpeg and ffprobe, then registered with Robolectric's player and metadata shadows.
 */
package talrenex.audiomerger;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's folder, its start, and real audio made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    File appDir, merged;
    ActivityController<FirstActivity> first;

    @Before
    public void setUpApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        appDir = new File(Environment.getExternalStorageDirectory(), "AudioMerger");
        merged = new File(appDir, "Merged");
        // Merged is created here so tests can look in it before any merge runs.
        merged.mkdirs();
        // rows is static, so it is emptied before each test.
        MediaIndex.rows.clear();
        // Registers under the authority "media", the one MediaStore Uris use, so the app's media
        // queries reach this provider.
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        // FileProvider keeps its roots from an earlier test, whose storage folder is gone.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The app keeps its choices in static fields, which outlive one test in this class loader.
        MainActivity.music1Path = MainActivity.music2Path = MainActivity.silencePath = null;
        MainActivity.music1FileName = MainActivity.music2FileName = MainActivity.delayfileName = null;
        Const.musicfilepos = Const.delaypos = 0;
        // The same defaults that Const and RecordedAudioActivity.onBackPressed use.
        Const.inGain = Const.outGain = "0.6";
        Const.delays = "110";
        Const.decays = "0.5";
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        frame();
        return controller;
    }

    /** A frame later, shown lists have laid out their rows. */
    static void frame() {
        // idleFor advances the looper clock by 50 ms, running anything posted in that time,
        // including layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static View row(RecyclerView list, int position) {
        // The child index equals the adapter position only while the list is unscrolled and the
        // row is laid out.
        return list.getChildAt(position);
    }

    /** Taps a row of a list screen and comes back to the mixer, as the system would. */
    static void choose(ActivityController<MainActivity> mixer, Class<? extends ChoiceListActivity> screen, int position) {
        ChoiceListActivity list = startNext(mixer.get(), screen).get();
        row(list.findViewById(R.id.list), position).performClick();
        // onChoose ends with finish, so a tap that chose something leaves the list finishing.
        assertTrue(list.isFinishing());
        // Pausing and resuming the mixer gives it the onResume it would get on coming back to the
        // front.
        mixer.pause().resume();
    }

    /** Music 1 from the media index, music 2 as a picked file, and the delay row. */
    void chooseAll(ActivityController<MainActivity> mixer, File music1, File music2, int delayRow) {
        MainActivity m = mixer.get();
        MediaIndex.rows.add(new String[]{"Music one", music1.getPath()});
        m.music1Lay.performClick();
        // The new row was added last, and the fake index ignores sort order, so its position is
        // size - 1.
        choose(mixer, MusicFilesActivity.class, MediaIndex.rows.size() - 1);
        m.delayLay.performClick();
        choose(mixer, DelaytimeActivity.class, delayRow);
        pickAudio(m, Uri.fromFile(music2));
    }

    /** Music 2, option "pick an audio file", answered with this Uri. */
    static void pickAudio(MainActivity m, Uri picked) {
        // Row 2 of the music 2 overlay is the one that asks for a picked audio file.
        overlayRow(m, 2);
        ShadowActivity.IntentForResult request = shadowOf(m).getNextStartedActivityForResult();
        // receiveResult hands the result back through onActivityResult, with the Uri as its data.
        shadowOf(m).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    static void overlayRow(MainActivity m, int position) {
        m.music2Lay.performClick();
        frame();
        row(m.musicListRecyclerview, position).performClick();
    }

    /** The device's media index: audio rows of title and file path. */
    public static class MediaIndex extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // DATA gets the path and every other column the title, so a TITLE-then-DATA
                    // projection reads title, then path.
                    values[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? row[1] : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Starts the screen that from asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // intent.getComponent() is read only after the null check; a missing or different screen
        // fails the test.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return start(expected, intent);
    }

    /** The app from its launcher screen to the mixer. */
    ActivityController<MainActivity> openMixer() {
        first = start(FirstActivity.class, null);
        // fabNew is the launcher button that starts the mixer.
        first.get().fabNew.performClick();
        return startNext(first.get(), MainActivity.class);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background work such as ffmpeg ends. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 600 tries with 50 ms sleeps give about 30 seconds before failing.
        for (int i = 0; i < 600; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Sleeping lets background threads, such as ffmpeg's, make progress before the next
            // idle.
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** A sine tone made with ffmpeg, known to the host's media player and metadata reader. */
    static File tone(File file, int frequency, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        // lavfi's sine source writes a tone of the given frequency and length; -y overwrites a
        // file left by an earlier run.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=" + seconds, file.getPath());
        register(file);
        return file;
    }

    static void register(File file) throws Exception {
        // ffprobe prints seconds, such as 2.000000, which gives 2000 ms after the cast.
        int millis = (int) (1000 * Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).trim()));
        // The shadows know no real media, so each file's duration must be registered for
        // MediaPlayer and MediaMetadataRetriever; the 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
    }

    static String run(String... command) throws Exception {
        // stderr is merged into stdout, so one stream is read to its end before waitFor, and a
        // failure message includes the tool's errors.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
            }
        }
        if (process.waitFor() != 0) {
            fail(String.join(" ", command) + " failed: " + output);
        }
        return output.toString();
    }
}
