package talrenex.audiomerger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's folder, its start, and real audio made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    File appDir, merged;

    @Before
    public void setUpApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        appDir = new File(Environment.getExternalStorageDirectory(), "AudioMerger");
        merged = new File(appDir, "Merged");
        merged.mkdirs();
        // The app keeps its choices in static fields, which outlive one test in this class loader.
        MainActivity.music1Path = MainActivity.music2Path = MainActivity.silencePath = null;
        MainActivity.music1FileName = MainActivity.music2FileName = MainActivity.delayfileName = null;
        Const.musicfilepos = Const.delaypos = 0;
        Const.inGain = Const.outGain = "0.6";
        Const.delays = "110";
        Const.decays = "0.5";
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // A frame later the screen has laid out its lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return controller;
    }

    /** Starts the screen that from asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return start(expected, intent);
    }

    /** The app from its launcher screen to the mixer. */
    ActivityController<MainActivity> openMixer() {
        FirstActivity first = start(FirstActivity.class, null).get();
        first.findViewById(com.onlytools.talrenex.djname.mixer.djnamemixing.R.id.fabNew).performClick();
        return startNext(first, MainActivity.class);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background work such as ffmpeg ends. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** A sine tone made with ffmpeg, known to the host's media player and metadata reader. */
    static File tone(File file, int frequency, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=" + seconds, file.getPath());
        register(file);
        return file;
    }

    static void register(File file) throws Exception {
        int millis = (int) (1000 * Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).trim()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
    }

    static String run(String... command) throws Exception {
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
