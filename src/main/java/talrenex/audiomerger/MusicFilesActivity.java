/*
 * Reads title and path pairs from the media index into parallel lists, so a row's position also
 * indexes its path. At most one MediaPlayer exists, and playing holds its row or -1. Every start,
 * completion, choice and pause goes through stopPlaying first, which keeps the player and playing
 * in step.
 */
package talrenex.audiomerger;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the device's audio files from the media index. A row's play button plays or stops that
 * file; tapping a row makes it MainActivity's music 1.
 */
public class MusicFilesActivity extends ChoiceListActivity {
    /**
     * Same order as the titles shown, so paths.get(position) is the tapped row's file.
     */
    ArrayList<String> paths = new ArrayList<>();
    MediaPlayer mediaPlayer;
    int playing = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> titles = new ArrayList<>();
        // Sorted by title; column 0 is the title and column 1 the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
                paths.add(cursor.getString(1));
            }
            cursor.close();
        }
        // The tick is kept by position, Const.musicfilepos, not by path.
        showChoices("Music 1", titles.toArray(new String[0]), Const.musicfilepos);
    }

    @Override
    void bindPlayPause(RelativeLayout playPause, final int position) {
        // Activated only on the row that is playing.
        playPause.setActivated(position == playing);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before stopPlaying resets playing to -1. Tapping the playing row just
                // stops it; tapping another row stops the old one and starts its own.
                int wasPlaying = playing;
                stopPlaying();
                if (position != wasPlaying) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(paths.get(position));
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // When the file ends, the player is released and the rows are redrawn, so
                        // no button stays activated.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopPlaying();
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // Set only after a successful start; an IOException leaves playing at -1.
                        playing = position;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = -1;
    }

    @Override
    void onChoose(int position) {
        stopPlaying();
        MainActivity.music1Path = paths.get(position);
        MainActivity.music1FileName = new File(paths.get(position)).getName();
        Const.musicfilepos = position;
        finish();
    }

    @Override
    public void onPause() {
        // Leaving the screen, by a choice or otherwise, stops playback.
        stopPlaying();
        super.onPause();
    }
}
