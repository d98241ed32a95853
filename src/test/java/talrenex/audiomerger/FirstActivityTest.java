/*
 * Drives the list of merged mixes through Robolectric. Each test writes empty .mp3 files into the
 * merged folder with chosen modification times, starts FirstActivity on them, and then clicks
 * rows, the per-row options dialog and its share, delete and rename entries.
 * FirstActivity.ringtones is static, so the tests read the shown order straight from it after each
 * action. Rows are reached through the shared row helper, and dialogs through the shadows' latest
 * dialog.
 */
package talrenex.audiomerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class FirstActivityTest extends AppTest {
    FirstActivity screen;

    /**
     * Each file's modification time is 1,000,000 ms times its position plus one, so a later name
     * is always newer: startWith("old", "middle", "new.version") stamps them 1,000,000, 2,000,000
     * and 3,000,000. The files are made before the screen starts, which is when the tests expect
     * it to read them.
     */
    private void startWith(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            File file = new File(merged, names[i] + ".mp3");
            file.createNewFile();
            file.setLastModified(1_000_000L * (i + 1));
        }
        screen = start(FirstActivity.class, null).get();
    }

    private View row(int position) {
        return row(screen.recyclerView, position);
    }

    /**
     * Clicks the row's more icon and returns the dialog it opened, whose entries the tests then
     * click.
     */
    private Dialog more(int position) {
        row(position).findViewById(R.id.more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheMergedFilesNewestFirstInAlternatingColours() throws Exception {
        // Newest first gives new.version, middle, old. Only the .mp3 is dropped, so the inner dot
        // of new.version stays. Even positions are white and odd ones tinted.
        startWith("old", "middle", "new.version");
        assertEquals(Arrays.asList("new.version", "middle", "old"), FirstActivity.ringtones);
        assertEquals(View.GONE, screen.emptyTxt.getVisibility());
        int white = screen.getResources().getColor(R.color.white);
        int tinted = screen.getResources().getColor(R.color.AquaGreenTrans);
        assertEquals(white, ((ColorDrawable) row(0).findViewById(R.id.rel).getBackground()).getColor());
        assertEquals(tinted, ((ColorDrawable) row(1).findViewById(R.id.rel).getBackground()).getColor());
        assertEquals(white, ((ColorDrawable) row(2).findViewById(R.id.rel).getBackground()).getColor());
    }

    @Test
    public void noFileShowsTheEmptyText() throws Exception {
        startWith();
        assertEquals(View.VISIBLE, screen.emptyTxt.getVisibility());
    }

    @Test
    public void missingPermissionsAreAskedForOnAScreenThatClosesOnTheAnswer() throws Exception {
        // Denying RECORD_AUDIO before start makes the list screen launch
        // RequestPermissionsActivity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        startWith();
        RequestPermissionsActivity asking = startNext(screen, RequestPermissionsActivity.class).get();
        assertTrue(Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // Even an answer that grants nothing, with empty arrays, closes the asking screen.
        asking.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(asking.isFinishing());
    }

    @Test
    public void tappingARowOpensTheFileInAnAudioPlayer() throws Exception {
        startWith("mix");
        row(0).findViewById(R.id.rel).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/mp3", view.getType());
        assertContentUriOf("mix.mp3", view.getData());
        // Without the read grant, the player app could not open a content URI from this app's
        // provider.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Only the scheme, the provider authority and the end of the path are checked; the rest of the
     * path is left open.
     */
    private void assertContentUriOf(String name, Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.onlytools.talrenex.djname.mixer.djnamemixing.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Merged/" + name));
    }

    @Test
    public void shareOffersTheFileThroughAChooser() throws Exception {
        startWith("mix");
        more(0).findViewById(R.id.shareRingtone).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT, and the file goes as
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertContentUriOf("mix.mp3", send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheFileOnOkayAndKeepsItOnCancel() throws Exception {
        // gone is newer, so it is row 0 and the target of both delete attempts.
        startWith("keep", "gone");
        more(0).findViewById(R.id.deleteRingtone).performClick();
        // Cancel must leave both the file and the list as they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(merged, "gone.mp3").exists());
        assertEquals(Arrays.asList("gone", "keep"), FirstActivity.ringtones);

        more(0).findViewById(R.id.deleteRingtone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(merged, "gone.mp3").exists());
        assertEquals(Arrays.asList("keep"), FirstActivity.ringtones);
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRejectsBlankAndTakenNamesAndRenamesInPlace() throws Exception {
        // first is newer, so row 1 is second, whose current name prefills the field.
        startWith("second", "first");
        more(1).findViewById(R.id.renameRingtone).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.editText);
        assertEquals("second", name.getText().toString());
        // The names refused here are empty, a lone space, the file's own name and the other file's
        // name. The error is cleared before each click so that one left from the previous try
        // cannot pass the check, and the dialog must stay open each time.
        for (String rejected : new String[]{"", " ", "second", "first"}) {
            name.setText(rejected);
            name.setError(null);
            rename.findViewById(R.id.okay).performClick();
            assertNotNull(rejected, name.getError());
            assertTrue(rename.isShowing());
        }
        assertEquals(Arrays.asList("first", "second"), FirstActivity.ringtones);

        // A valid name closes the dialog, renames the file on disk and keeps it at position 1.
        name.setText("renamed");
        rename.findViewById(R.id.okay).performClick();
        assertFalse(rename.isShowing());
        assertFalse(new File(merged, "second.mp3").exists());
        assertTrue(new File(merged, "renamed.mp3").exists());
        assertEquals(Arrays.asList("first", "renamed"), FirstActivity.ringtones);
    }

    @Test
    public void theFloatingButtonOpensTheMixerAndBackCloses() throws Exception {
        startWith();
        // The floating button starts the mixer, and back finishes this screen.
        screen.fabNew.performClick();
        assertNotNull(startNext(screen, MainActivity.class).get());
        screen.back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void removeExtensionDropsOnlyTheLastExtension() {
        // Only the text after the last dot goes: a.b.mp3 keeps a.b, and a name with no dot comes
        // back unchanged.
        assertEquals("mix", Const.removeExtension("mix.mp3"));
        assertEquals("a.b", Const.removeExtension("a.b.mp3"));
        assertEquals("plain", Const.removeExtension("plain"));
    }
}
