/*
 * Plays the recording passed in the "path" extra and edits the aecho settings kept in Const
 * through EchoParamActivity, rereading them in onResume. Next either closes, leaving music 2 as it
 * is, or runs ffmpeg on the recording with those settings and makes the result music 2 on success.
 * Back restores the echo defaults and clears music 2. Any click first stops playback, so play
 * works as a toggle.
 */
package talrenex.audiomerger;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import java.io.File;
import java.io.IOException;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Shows a new recording, already MainActivity's music 2, with the echo choice that text to speech
 * has: next with echo on makes an echoed copy beside the recording the second track instead.
 */
public class RecordedAudioActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout back;
    TextView next, ingain_tv, outgain_tv, delay_tv, decay_tv;
    Button play;
    String path;
    LinearLayout echoParams;
    RelativeLayout ingain_rel, outgain_rel, delay_rel, decay_rel;
    SwitchCompat echoswitch;
    MediaPlayer mediaPlayer;
    /**
     * Mirrors the switch, which onCreate turns on, so echo starts enabled.
     */
    boolean addEcho = true;
    String echostring;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recorded);
        path = getIntent().getStringExtra("path");
        findViews();

        // Checking the switch here, before its listener is set, does not trigger the listener.
        echoswitch.setChecked(true);
        echoswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling echo stops playback and shows or hides the four parameter rows.
                stopPlaying();
                addEcho = isChecked;
                echoParams.setVisibility(addEcho ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void findViews() {
        back = findViewById(R.id.back);
        next = findViewById(R.id.nextTV);
        play = findViewById(R.id.play);
        ingain_rel = findViewById(R.id.ingain_rel);
        ingain_tv = findViewById(R.id.ingain_tv);
        outgain_rel = findViewById(R.id.outgain_rel);
        outgain_tv = findViewById(R.id.outgain_tv);
        delay_rel = findViewById(R.id.delay_rel);
        delay_tv = findViewById(R.id.delay_tv);
        decay_rel = findViewById(R.id.decay_rel);
        decay_tv = findViewById(R.id.decay_tv);
        echoswitch = findViewById(R.id.echoswitch);
        echoParams = findViewById(R.id.echoParams);

        back.setOnClickListener(this);
        next.setOnClickListener(this);
        play.setOnClickListener(this);
        ingain_rel.setOnClickListener(this);
        outgain_rel.setOnClickListener(this);
        delay_rel.setOnClickListener(this);
        decay_rel.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        ingain_tv.setText(Const.inGain);
        outgain_tv.setText(Const.outGain);
        delay_tv.setText(Const.delays);
        decay_tv.setText(Const.decays);
        // Rebuilt on each resume because EchoParamActivity changes Const while this screen waits;
        // the defaults give aecho=0.6:0.6:110:0.5.
        echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // As on the text-to-speech screen: the echo defaults come back and music 2 is cleared.
        Const.inGain = "0.6";
        Const.outGain = "0.6";
        Const.delays = "110";
        Const.decays = "0.5";
        stopPlaying();
        MainActivity.music2Path = null;
        MainActivity.music2FileName = null;
        finish();
    }

    @Override
    public void onClick(View view) {
        // Read before stopPlaying so play can tell a stop from a start: a tap while playing only
        // stops.
        boolean wasPlaying = mediaPlayer != null;
        stopPlaying();
        switch (view.getId()) {
            // The on-screen back goes through onBackPressed, so it too resets the echo values and
            // clears music 2.
            case R.id.back:
                onBackPressed();
                break;
            case R.id.play:
                if (!wasPlaying) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        // Plays the original recording even when echo is on.
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.nextTV:
                // With echo off the recording stays music 2.
                if (addEcho) {
                    addEcho();
                } else {
                    finish();
                }
                break;
            case R.id.ingain_rel:
                openEchoParam(1);
                break;
            case R.id.outgain_rel:
                openEchoParam(2);
                break;
            case R.id.delay_rel:
                openEchoParam(3);
                break;
            case R.id.decay_rel:
                openEchoParam(4);
                break;
        }
    }

    /**
     * The opened list writes the chosen value to Const and closes, and onResume then shows the
     * value here.
     */
    private void openEchoParam(int pp) {
        Intent intent = new Intent(this, EchoParamActivity.class);
        intent.putExtra("pp", pp);
        startActivity(intent);
    }

    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Writes EchoRecordedAudio.mp3 beside the recording with the same filter as text to speech,
     * makes it music 2 and closes.
     */
    private void addEcho() {
        // Uses the parent folder of the recording's path, so the echoed copy sits beside the
        // recording.
        final String echoPath = new File(path).getParent() + "/EchoRecordedAudio.mp3";
        // ffmpeg is given no overwrite flag, so an earlier output goes first.
        new File(echoPath).delete();
        CDialog.showLoading(this);
        // echostring is the one last built in onResume; volume=6.5 multiplies the echoed signal by
        // 6.5.
        FFmpeg.getInstance(this).execute(new String[]{"-i", path, "-af", echostring + ",volume=6.5", echoPath},
                new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        // Only success switches music 2 to the echoed file; on failure music 2
                        // keeps what it had.
                        MainActivity.music2Path = echoPath;
                        MainActivity.music2FileName = new File(echoPath).getName();
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure alike, so the dialog goes and the screen
                        // closes either way.
                        CDialog.hideLoading();
                        finish();
                    }
                });
    }
}
