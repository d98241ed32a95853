/*
 * Lets the user pick a first track, a second track and a silence clip, preview them layered, and
 * save a merged result under a chosen name. The chosen paths and names live in public static
 * fields, so other classes can read or write them, and onResume redraws the labels from them. Play
 * uses three MediaPlayers: the longer track plays once while the shorter one alternates with the
 * silence clip through completion listeners, until the longer one finishes and the others are
 * released. Save first computes a repetition count and repeatM1 from the three durations, then
 * hands them to AsyncTaskClass. The second track is chosen from an in-screen list overlay
 * (preReLay) instead of a separate screen.
 */
package talrenex.audiomerger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    TextView music1, music2, delaytime;
    RelativeLayout music1Lay, music2Lay, delayLay;
    /**
     * Public static selection state. onResume, play and save read it, and both back paths set all
     * of it to null before finishing.
     */
    public static String music1Path, music2Path, delayfileName, silencePath;
    /**
     * Fixed target file for microphone recordings, set in findViews and used both for the recorder
     * and as the second track once a recording succeeds.
     */
    String filePath;
    public static String music1FileName, music2FileName;
    public String[] chooseAudioAction;
    TextView headingMain;
    RelativeLayout back, preReLay;
    ImageView save, play;
    /**
     * Index of the ticked row in the second-track list. It is set when a row is tapped and returns
     * to 0 when that choice is cleared, fails or is cancelled.
     */
    int pos = 0;
    RecyclerView musicListRecyclerview;
    MusicListAdapter musicListAdapter;
    /**
     * Players are stopped and reset when leaving for another screen, released and rebuilt on each
     * play press, and set to null by the completion listeners when a preview ends.
     */
    MediaPlayer music1MP, music2MP, silenceMP;
    public static MainActivity mainActivity;
    boolean repeatM1 = false;           // if repeatM1 == false, repeat M2 , else repeat M1
    Uri music2Uri;
    SeekBar volume;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        loadFbBanner(this, adContainer);

        findViews();
        // Must be loaded before the adapter is attached, because getItemCount reads this array's
        // length.
        chooseAudioAction = this.getResources().getStringArray(R.array.postfix);
        musicListRecyclerview.setHasFixedSize(true);
        musicListRecyclerview.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), RecyclerView.VERTICAL, false));
        musicListRecyclerview.setAdapter(musicListAdapter);
        try {
            final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                int maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The bar's range is the stream's own volume index range, so a progress value maps
                // directly to a volume index.
                volume.setMax(maxvolume);
                volume.setProgress(currentVolume);
            }
            volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Flag 0 changes the music stream volume without showing the system volume
                    // panel or playing a sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Default silence clip: the first entry of DelaytimeActivity.mSongs is a raw resource id,
        // and the file is named by that id's decimal value plus .mp3 inside the hidden .Silence
        // folder.
        silencePath = Environment.getExternalStorageDirectory() +
                "/" + this.getString(omrecorder.R.string.app_name) + "/.Silence" + File.separator + DelaytimeActivity.mSongs[0] + ".mp3";
        delayfileName = DelaytimeActivity.names[0];
        // The raw clip is copied only when the file is missing, so later launches reuse the copy.
        // The app folder is created before .Silence because mkdir does not create missing parents.
        if (!checkPathAvailability(silencePath)) {
            File appDirectory = new File(Environment.getExternalStorageDirectory() + "/" + this.getString(omrecorder.R.string.app_name));
            if (!appDirectory.exists()) {
                appDirectory.mkdir();
            }
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + this.getString(omrecorder.R.string.app_name) + "/.Silence");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
            }
            String fulloutputpath = mediaStorageDir.getAbsolutePath() + File.separator + DelaytimeActivity.mSongs[0] + ".mp3";
            try {
                CopyRAWtoSDCard(DelaytimeActivity.mSongs[0], fulloutputpath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates a 50dp-high banner with the placement id from R.string.fb_banner2, starts its load,
     * and adds it to the given container. The listener's callbacks all do nothing.
     */
    public void loadFbBanner(Activity ctx, LinearLayout containerView) {
        AdView adView = new AdView(ctx, ctx.getString(R.string.fb_banner2), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        adView.buildLoadAdConfig().withAdListener(adListener);
        containerView.addView(adView);
    }

    private boolean checkPathAvailability(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Streams a raw resource to a file in 1 KB chunks. read returns -1 at the end of the data,
     * which ends the loop, and the finally block closes both streams even when a write fails.
     */
    void CopyRAWtoSDCard(int id, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        InputStream in = getResources().openRawResource(id);
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    public void onResume() {
        // Other screens can change the static selections while this one is paused, so every label
        // is rebuilt here. A null name shows the "none" text. A cleared second track also moves
        // the tick back to the first list row.
        preReLay.setVisibility(View.GONE);
        music1.setText(music1FileName);
        music2.setText(music2FileName);
        delaytime.setText(delayfileName);
        if (music1FileName == null)
            music1.setText(R.string.none);

        if (music2FileName == null) {
            music2.setText(R.string.none);
            pos = 0;
        }
        if (delayfileName == null)
            delaytime.setText(R.string.none);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A recreated screen makes new players in findViews, so this instance's are freed here.
        if (music1MP != null) {
            music1MP.release();
        }
        if (music2MP != null) {
            music2MP.release();
        }
        if (silenceMP != null) {
            silenceMP.release();
        }
        super.onDestroy();
    }

    /**
     * Works in two levels. If the list overlay is open, it closes the overlay and stops the
     * players, but only stops them so they stay usable. Otherwise it clears all shared selections
     * and Const positions, releases the players and finishes. The back case in onClick repeats
     * this logic, so change both together.
     */
    @Override
    public void onBackPressed() {
        if (preReLay.getVisibility() == View.VISIBLE) {
            preReLay.setVisibility(View.GONE);
            if (music1MP != null) {
                music1MP.stop();
            }
            if (music2MP != null) {
                music2MP.stop();
            }
            if (silenceMP != null) {
                silenceMP.stop();
            }
            return;

        } else {

            music1Path = null;
            music2Path = null;
            music1FileName = null;
            music2FileName = null;
            silencePath = null;
            delayfileName = null;
            Const.musicfilepos = 0;
            Const.delaypos = 0;

            delaytime.setText(R.string.none);
            music1.setText(R.string.none);
            music2.setText(R.string.none);

            if (music1MP != null) {
                music1MP.stop();
                music1MP.reset();
                music1MP.release();
            }
            if (music2MP != null) {
                music2MP.stop();
                music2MP.reset();
                music2MP.release();

            }
            if (silenceMP != null) {
                silenceMP.stop();
                silenceMP.reset();
                silenceMP.release();
            }

            finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        preReLay.setVisibility(View.GONE);
        if (requestCode == 1) {
            // The result code is not checked here, but data is null when the picker returns
            // nothing. The file name is the text after the last slash, so
            // "/storage/Music/song.mp3" gives "song.mp3". Any exception, such as a path that
            // cannot be resolved, puts the tick back on row 0.
            if (data != null) {
                try {

                    music2Uri = data.getData();
                    music2Path = PathUtil.getPath(getApplicationContext(), data.getData());
                    Log.d("bbbbbbbb", "pathact" + music2Path);
                    music2FileName = music2Path.substring(music2Path.lastIndexOf("/") + 1);
                    music2.setText(music2FileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    pos = 0;
                }
            }
        }

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // A finished recording becomes the second track and is also opened in
                // RecordedAudioActivity, with its path passed in the "path" extra.
                music2Path = filePath;
                music2FileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                music2.setText(music2FileName);
                Intent io = new Intent(MainActivity.this, RecordedAudioActivity.class);
                io.putExtra("path", filePath);
                startActivity(io);

            } else if (resultCode == RESULT_CANCELED) {
                //user cancelled recording
                pos = 0;
                Toast.makeText(this, "No audio is recorded.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music1Lay:
                // Stop and reset return each player to the idle state, so nothing keeps sounding
                // after this screen is left.
                if (music1MP != null) {
                    music1MP.stop();
                    music1MP.reset();
                }
                if (music2MP != null) {
                    music2MP.stop();
                    music2MP.reset();
                }
                if (silenceMP != null) {
                    silenceMP.stop();
                    silenceMP.reset();
                }
                startActivity(new Intent(MainActivity.this, MusicFilesActivity.class));
                break;

            case R.id.music2Lay:
                if (music1MP != null) {
                    music1MP.stop();
                    music1MP.reset();
                }
                if (music2MP != null) {
                    music2MP.stop();
                    music2MP.reset();
                }
                if (silenceMP != null) {
                    silenceMP.stop();
                    silenceMP.reset();
                }
                // Instead of opening a new screen, the list overlay is shown. The refresh redraws
                // the tick at the current pos.
                preReLay.setVisibility(View.VISIBLE);
                headingMain.setText(getString(R.string.select_music2));
                musicListAdapter.notifyDataSetChanged();
                break;

            case R.id.delayLay:
                if (music1MP != null) {
                    music1MP.stop();
                    music1MP.reset();
                }
                if (music2MP != null) {
                    music2MP.stop();
                    music2MP.reset();
                }
                if (silenceMP != null) {
                    silenceMP.stop();
                    silenceMP.reset();
                }
                startActivity(new Intent(MainActivity.this, DelaytimeActivity.class));
                break;

            case R.id.back:
                if (preReLay.getVisibility() == View.VISIBLE) {
                    preReLay.setVisibility(View.GONE);
                    if (music1MP != null) {
                        music1MP.stop();
                    }
                    if (music2MP != null) {
                        music2MP.stop();
                    }
                    if (silenceMP != null) {
                        silenceMP.stop();
                    }
                    return;

                } else {

                    music1Path = null;
                    music2Path = null;
                    music1FileName = null;
                    music2FileName = null;
                    silencePath = null;
                    delayfileName = null;
                    Const.musicfilepos = 0;
                    Const.delaypos = 0;

                    delaytime.setText(R.string.none);
                    music1.setText(R.string.none);
                    music2.setText(R.string.none);

                    if (music1MP != null) {
                        music1MP.stop();
                        music1MP.reset();
                        music1MP.release();
                    }
                    if (music2MP != null) {
                        music2MP.stop();
                        music2MP.reset();
                        music2MP.release();

                    }
                    if (silenceMP != null) {
                        silenceMP.stop();
                        silenceMP.reset();
                        silenceMP.release();
                    }

                    finish();
                }
                break;

            case R.id.play:
                // The old players are released and replaced before the path check, so a fresh idle
                // set exists even when the dialog below appears.
                if (music1MP != null) {
                    music1MP.stop();
                    music1MP.reset();
                    music1MP.release();
                }
                if (music2MP != null) {
                    music2MP.stop();
                    music2MP.reset();
                    music2MP.release();
                }
                if (silenceMP != null) {
                    silenceMP.stop();
                    silenceMP.reset();
                    silenceMP.release();
                }

                music1MP = new MediaPlayer();
                music2MP = new MediaPlayer();
                silenceMP = new MediaPlayer();

                if (music1Path == null || music2Path == null || silencePath == null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setTitle(getResources().getString(R.string.dlg_confm_title));
                    dialog.setMessage(getResources().getString(R.string.music_path_empty));
                    dialog.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) { }
                    });
                    dialog.show();
                    return;
                }

                // Reading the durations here also refreshes repeatM1 as a side effect.
                final int repetition = getRepetitionNumberandFile();
                Log.d("repetition", ": " + repetition);
                try {

                    // prepare is synchronous. Track 2 starts just before track 1, and the silence
                    // clip is only prepared, because a completion listener starts it later. An
                    // IOException is logged, and the code goes on to compare durations.
                    music1MP.setDataSource(music1Path);
                    music2MP.setDataSource(music2Path);
                    silenceMP.setDataSource(silencePath);

                    music2MP.prepare();
                    music2MP.start();

                    music1MP.prepare();
                    music1MP.start();

                    silenceMP.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The shorter track loops with a gap: when it ends the silence clip plays, and
                // when the silence ends the shorter track restarts. Example: track 1 is 60000 ms,
                // track 2 is 20000 ms and silence is 2000 ms. Track 2 plays 0–20 s, then silence
                // 20–22 s, track 2 again 22–42 s, silence 42–44 s, and track 2 from 44 s until
                // track 1 ends at 60 s. Equal durations take the else branch, where track 1 loops.
                if (music1MP.getDuration() > music2MP.getDuration()) {
                    music2MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            silenceMP.start();
                        }
                    });
                    silenceMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            music2MP.start();
                        }
                    });
                    music1MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When the longer track finishes, all three players are released and
                            // set to null. The later null checks skip them until play builds new
                            // ones.
                            music2MP.stop();
                            music2MP.reset();
                            music2MP.release();
                            music2MP = null;

                            silenceMP.stop();
                            silenceMP.reset();
                            silenceMP.release();
                            silenceMP = null;

                            music1MP.reset();
                            music1MP.release();
                            music1MP = null;
                        }
                    });
                } else {
                    music1MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            silenceMP.start();
                        }
                    });
                    silenceMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            music1MP.start();
                        }
                    });
                    music2MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            music1MP.stop();
                            music1MP.reset();
                            music1MP.release();
                            music1MP = null;

                            silenceMP.stop();
                            silenceMP.reset();
                            silenceMP.release();
                            silenceMP = null;

                            music2MP.reset();
                            music2MP.release();
                            music2MP = null;
                        }
                    });
                }
                break;

            case R.id.save:
                if (music2Path == null || music1Path == null || silencePath == null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setTitle(getResources().getString(R.string.dlg_confm_title));
                    dialog.setMessage(getResources().getString(R.string.music_path_empty));
                    dialog.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) { }
                    });
                    dialog.show();
                } else {
                    // The repetition count and repeatM1 are computed before the name dialog opens.
                    // The count is captured as final, while repeatM1 is read as a field when OK is
                    // pressed.
                    final int repetitionNumber = getRepetitionNumberandFile();

                    if (music1MP != null) {
                        music1MP.stop();
                        music1MP.reset();
                    }
                    if (music2MP != null) {
                        music2MP.stop();
                        music2MP.reset();
                    }
                    if (silenceMP != null) {
                        silenceMP.stop();
                        silenceMP.reset();
                    }

                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.rename_d);
                    final EditText editText = dialog.findViewById(R.id.editText);
                    final Button okay = dialog.findViewById(R.id.okay);
                    Button cancel = dialog.findViewById(R.id.cancel);
                    TextView heading = dialog.findViewById(R.id.heading);
                    heading.setText(R.string.save);
                    // The default name is "Djmusic-" followed by the current epoch time in
                    // milliseconds. The name is trimmed before use, and a name that is blank after
                    // trimming is rejected with an inline error.
                    editText.setText("Djmusic-" + System.currentTimeMillis());

                    okay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (editText.getText().toString().trim().isEmpty()) {
                                editText.setError(getString(R.string.error_name));
                            } else {
                                dialog.dismiss();
                                // The context, repeat count, which track repeats, and the trimmed
                                // name go to a new AsyncTaskClass once the dialog is dismissed.
                                new AsyncTaskClass(getApplicationContext(), repetitionNumber, repeatM1, editText.getText().toString().trim());
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

                break;
        }
    }

    /**
     * Counts how many times the shorter track plus one silence gap must play to cover the longer
     * track. Dividing the longer duration by that cycle and adding one always gives a total of
     * more than the longer duration. Example: 60000 / (20000 + 2000) = 2, plus 1 gives 3, and
     * repeatM1 becomes false. Equal durations take the first branch.
     */
    private int getRepetitionNumberandFile() { // if repeatM1 == false, repeat M2 , else repeat M1
        final int music1Duration = getAudioPathDuration(music1Path);
        final int music2Duration = getAudioPathDuration(music2Path);
        final int silenceDuration = getAudioPathDuration(silencePath);
        int repetition;
        if (music1Duration >= music2Duration) {
            repetition = (music1Duration / (music2Duration + silenceDuration)) + 1;
            repeatM1 = false;
        } else {
            repetition = (music2Duration / (music1Duration + silenceDuration)) + 1;
            repeatM1 = true;
        }
        return repetition;
    }

    /**
     * Reads the duration metadata in milliseconds as a string and parses it to an int. The two log
     * lines print the two track paths whatever path is passed in.
     */
    private int getAudioPathDuration(String filePath) {
        Log.d("pathofm1andm2", "m1: " + music1Path);
        Log.d("pathofm1andm2", "m2: " + music2Path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filePath);
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release is declared to throw IOException, which is only logged here.
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(duration);
    }

    /**
     * Deletes only the direct entries of the folder. The folder itself is kept, and delete fails
     * without error on a subfolder that is not empty.
     */
    private void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String name : children) {
                new File(dir, name).delete();
            }

        }
    }


    /**
     * Binds the views, then creates the three players and the list adapter and stores this
     * instance in the static mainActivity field. It creates the .Recordings folder with mkdirs,
     * which builds any missing parents. Last, it sends six views' clicks to onClick, which routes
     * them by id.
     */
    private void findViews() {
        music1Lay = findViewById(R.id.music1Lay);
        music2Lay = findViewById(R.id.music2Lay);
        delayLay = findViewById(R.id.delayLay);
        back = findViewById(R.id.back);
        music1 = findViewById(R.id.music1);
        music2 = findViewById(R.id.music2);
        delaytime = findViewById(R.id.delaytime);

        headingMain = findViewById(R.id.headingMain);
        preReLay = findViewById(R.id.preReLay);
        save = findViewById(R.id.save);
        play = findViewById(R.id.play);
        volume = findViewById(R.id.volumeSB);

        musicListRecyclerview = findViewById(R.id.musiclistRecyclerView);

        music1MP = new MediaPlayer();
        music2MP = new MediaPlayer();
        silenceMP = new MediaPlayer();

        musicListAdapter = new MusicListAdapter();
        mainActivity = this;

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(omrecorder.R.string.app_name) + "/.Recordings");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(omrecorder.R.string.app_name) + "/.Recordings/RecordedAudio.mp3";


        music1Lay.setOnClickListener(this);
        music2Lay.setOnClickListener(this);
        save.setOnClickListener(this);
        play.setOnClickListener(this);
        back.setOnClickListener(this);
        delayLay.setOnClickListener(this);
    }


    /**
     * Draws one row per entry of chooseAudioAction, ticks the row at pos and tints alternate rows.
     * A tap on a row runs the action for that position.
     */
    private class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.ItemRowHolder> {

        @Override
        public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null);
            return new ItemRowHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemRowHolder holder, final int position) {
            holder.playPause.setVisibility(View.GONE);
            holder.tv.setText(chooseAudioAction[position]);
            if (pos == position) {
                holder.ticked.setVisibility(View.VISIBLE);
            } else {
                holder.ticked.setVisibility(View.GONE);
            }

            // Odd-numbered rows get the AquaGreenTrans background and even ones white, so a redraw
            // repaints every row.
            if (position % 2 == 1) {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));
            }

            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is set as soon as a row is tapped, before any result comes back.
                    // onActivityResult sets it back to 0 when the picker fails or the recording is
                    // cancelled. Rows 1 to 3 leave the overlay open, and onResume or
                    // onActivityResult closes it.
                    switch (position) {
                        case 0:
                            preReLay.setVisibility(View.GONE);
                            // Row 0 clears the second track and shows this row's label in its
                            // place.
                            pos = 0;
                            music2Path = null;
                            music2FileName = null;
                            music2.setText(chooseAudioAction[0]);
                            break;

                        case 1:
                            // Rows 1 and 3 set the same four Const values before leaving this
                            // screen.
                            pos = 1;
                            Const.inGain = "0.6";
                            Const.outGain = "0.6";
                            Const.delays = "110";
                            Const.decays = "0.5";

                            Intent tts = new Intent(getApplicationContext(), TextToSpeechActivity.class);
                            startActivity(tts);
                            break;

                        case 2:
                            pos = 2;
                            Intent intent = new Intent();
                            intent.setType("audio/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // Request code 1 routes the picked audio back to onActivityResult.
                            startActivityForResult(intent, 1);
                            break;

                        case 3:
                            pos = 3;
                            Const.inGain = "0.6";
                            Const.outGain = "0.6";
                            Const.delays = "110";
                            Const.decays = "0.5";

                            // Records from the microphone in stereo at 48 kHz into filePath.
                            // Recording waits for the user to start it, and the result returns
                            // through request code 0.
                            AndroidAudioRecorder.with(MainActivity.this)
                                    // Required
                                    .setFilePath(filePath)
                                    .setColor(getResources().getColor(R.color.colorPrimary))
                                    .setRequestCode(0)
                                    // Optional
                                    .setSource(AudioSource.MIC)
                                    .setChannel(AudioChannel.STEREO)
                                    .setSampleRate(AudioSampleRate.HZ_48000)
                                    .setAutoStart(false)
                                    .setKeepDisplayOn(true)
                                    // Start recording
                                    .record();
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return chooseAudioAction.length;
        }

        /**
         * Caches the row's views once, so binding does not look them up again.
         */
        class ItemRowHolder extends RecyclerView.ViewHolder {
            RelativeLayout tvLay, playPause;
            TextView tv;
            ImageView ticked;

            ItemRowHolder(View itemView) {
                super(itemView);
                tvLay = itemView.findViewById(R.id.rel);
                playPause = itemView.findViewById(R.id.playPause);
                tv = itemView.findViewById(R.id.pretv);
                ticked = itemView.findViewById(R.id.ticked);
            }
        }
    }


}
