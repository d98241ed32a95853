package talrenex.audiomerger;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Values shared between the screens, and small file helpers.
 */
public class Const {
    /** The ticked rows of the music and silence lists; MainActivity resets both to 0. */
    public static int musicfilepos = 0, delaypos = 0;
    /** The aecho parameters (in gain, out gain, delay in ms, decay), at the screens' defaults. */
    public static String inGain = "0.6", outGain = "0.6", delays = "110", decays = "0.5";

    /** "mix.mp3" gives "mix"; a name with no dot stays as it is. */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** Makes the media index forget a file that was just deleted. */
    public static void deleteFile(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }
}
