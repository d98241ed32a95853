package talrenex.audiomerger;

import android.os.Bundle;
import android.os.Environment;

import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import java.io.File;
import java.io.IOException;

/**
 * Lists the silence clips that MainActivity puts after each pass of the shorter track.
 */
public class DelaytimeActivity extends ChoiceListActivity {
    /** The silent clips in res/raw; the first is the default. */
    public static int[] mSongs = {R.raw.silence_half, R.raw.silence_one, R.raw.silence_two, R.raw.silence_three, R.raw.silence_five};
    public static String[] names = {"0.5 sec", "1 sec", "2 sec", "3 sec", "5 sec"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showChoices("Delay", names, Const.delaypos);
    }

    /** Puts the clip on storage, where MainActivity.onCreate puts the default one, and picks it. */
    @Override
    void onChoose(int position) {
        String path = Environment.getExternalStorageDirectory() + "/" + getString(omrecorder.R.string.app_name) + "/.Silence" + File.separator + mSongs[position] + ".mp3";
        if (!new File(path).exists()) {
            try {
                MainActivity.mainActivity.CopyRAWtoSDCard(mSongs[position], path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        MainActivity.silencePath = path;
        MainActivity.delayfileName = names[position];
        Const.delaypos = position;
        finish();
    }
}
