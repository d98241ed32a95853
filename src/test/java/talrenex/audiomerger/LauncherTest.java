/*
 * Starts the app as a launcher would. It asks the package manager for the package's launch intent
 * and starts the class that intent names, passing that same intent. It then gathers every visible
 * non-empty text in the window and checks that the list screen came up showing the prepared file.
 */
package talrenex.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as a launcher does it: the activity that the manifest marks MAIN/LAUNCHER. It
 * prints the texts that the screen shows (README: the start command).
 */
public class LauncherTest extends AppTest {

    @Test
    public void launcherActivityStartsAndShowsItsList() throws Exception {
        // Made before the start so that the list shows it, as First mix without its extension.
        new File(merged, "First mix.mp3").createNewFile();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so the test follows whatever the
        // manifest marks rather than a fixed class.
        Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).get();

        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen " + screen.getClass().getSimpleName() + " shows: " + texts);
        assertEquals(FirstActivity.class, screen.getClass());
        assertTrue(texts.contains("First mix"));
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is left out together with all its children, so only what a user
        // could see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
