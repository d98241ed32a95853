// Stand-in for the audio recorder library: the microphone is a device and is not rebuilt here.
// This screen records nothing: it answers RESULT_OK when a recording already exists at the given
// path, else RESULT_CANCELED, and closes.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

public class AudioRecorderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra("filePath");
        setResult(filePath != null && new File(filePath).isFile() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
