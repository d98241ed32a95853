package talrenex.audiomerger;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Merges MainActivity's chosen files into "<app_name>/Merged/<name>.mp3" with ffmpeg, in the
 * background from the constructor on: the longer track plays once, and over it the shorter one
 * plays repetition times, each time followed by the silence clip, cut where the longer one ends.
 */
public class AsyncTaskClass {

    public AsyncTaskClass(final Context context, int repetition, boolean repeatM1, final String name) {
        // repeatM1 means music 1 is the shorter track, the one repeated.
        String longer = repeatM1 ? MainActivity.music2Path : MainActivity.music1Path;
        String shorter = repeatM1 ? MainActivity.music1Path : MainActivity.music2Path;
        File merged = new File(Environment.getExternalStorageDirectory(), context.getString(omrecorder.R.string.app_name) + "/Merged");
        if (!merged.exists()) {
            merged.mkdirs();
        }
        final String outputPath = merged.getAbsolutePath() + "/" + name + ".mp3";
        String filter = "[1:a][2:a]concat=n=2:v=0:a=1,aloop=loop=" + (repetition - 1) + ":size=2147483647[r];"
                + "[0:a][r]amix=inputs=2:duration=first";

        CDialog.showLoading(MainActivity.mainActivity);
        FFmpeg.getInstance(context).execute(new String[]{"-i", longer, "-i", shorter, "-i", MainActivity.silencePath,
                "-filter_complex", filter, outputPath}, new ExecuteBinaryResponseHandler() {
            boolean succeeded;

            @Override
            public void onSuccess(String s) {
                succeeded = true;
            }

            @Override
            public void onFinish() {
                CDialog.hideLoading();
                Toast.makeText(context, succeeded ? "Saved " + name + ".mp3" : "The files could not be merged.", Toast.LENGTH_LONG).show();
                MediaScannerConnection.scanFile(context, new String[]{outputPath}, null, null);
                if (succeeded) {
                    // Back on the mixer clears every choice and closes it, back to the list.
                    MainActivity.mainActivity.onBackPressed();
                }
            }
        });
    }
}
