/*
 * Lets the user type text, preview it as speech and turn it into an audio file, optionally with an
 * ffmpeg echo, for use as the second music track. Seek bars set pitch and rate on the TextToSpeech
 * engine, and the echo switch chooses between plain speech and echo processing. The Next button
 * calls saveProcess, which synthesizes SpeechAudio.mp3; the utterance listener then either hands
 * that file to MainActivity and finishes, or starts AddEcho, whose ExecuteFFMPEGBinary handler
 * plays or keeps the echo file. The letItSpeak flag, shared by these callbacks, tells a preview
 * apart from a final save. Echo parameters live in Const and are edited in EchoParamActivity, so
 * onResume rebuilds the filter string from them.
 */
package talrenex.audiomerger;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Screen whose onClick handles the back, next, speak and four echo parameter rows.
 */
public class TextToSpeechActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "TextToSpeechActivity";
    RelativeLayout back;
    TextView next, ingain_tv, outgain_tv, delay_tv, decay_tv;
    /**
     * speech holds the text last sent to the engine; speechPath is the echo output file set in
     * AddEcho.onPreExecute.
     */
    String speech, speechPath;
    EditText speechText;
    Button speak_btn;
    TextToSpeech textToSpeech;
    /**
     * These are static, so on a new instance of this screen the seek bars and the engine start at
     * the last chosen pitch and rate.
     */
    public static float pitch = 1, speechRate = 1;
    SeekBar speechRateSB, pitchSB;
    /**
     * Raw synthesized speech, the input that ffmpeg reads when echo is on.
     */
    File speechAudioFile;
    LinearLayout echoParams;
    RelativeLayout ingain_rel, outgain_rel, delay_rel, decay_rel;
    MediaPlayer mediaPlayer;
    FFmpeg ffmpeg;

    /**
     * addEcho mirrors the switch, which starts checked; letItSpeak is true for a speak-button
     * preview and false for a Next save.
     */
    boolean addEcho = true, letItSpeak = false;

    SwitchCompat echoswitch;
    /**
     * ffmpeg aecho filter in the form in_gain:out_gain:delays:decays; with the values the back
     * handlers restore it reads aecho=0.6:0.6:110:0.5.
     */
    String echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
    AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tts);

        LinearLayout fbAdaptiveContainer = findViewById(R.id.banner_container);
        loadFbBanner(this, fbAdaptiveContainer);

        loadInterstitialAd();
        findViews();

        Log.d("ffmpegTesting", "" + echostring);

        // The UK locale is applied only when the engine reports that it started without ERROR.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                Log.d("ttsStatus", "" + i);
                if (i != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });

        // Progress runs 0 to 20 and maps to a rate of progress/10, so 0.0 to 2.0; a stored rate of
        // 1.5 restores progress 15, and moving the bar to 7 sets 0.7.
        speechRateSB.setMax(20);
        speechRateSB.setProgress((int) (speechRate * 10));
        textToSpeech.setSpeechRate(speechRate);
        speechRateSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                speechRate = (float) i / 10;
                textToSpeech.setSpeechRate(speechRate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same scale as the rate bar: progress 12 gives pitch 1.2, and it is applied to the engine
        // at once.
        pitchSB.setMax(20);
        pitchSB.setProgress((int) (pitch * 10));
        textToSpeech.setPitch(pitch);
        pitchSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                pitch = (float) i / 10;
                textToSpeech.setPitch(pitch);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Toggling stops any echo preview, records the choice in addEcho and shows or hides the
        // echo parameter panel.
        echoswitch.setChecked(true);
        echoswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                addEcho = isChecked;
                if (addEcho)
                    echoParams.setVisibility(View.VISIBLE);
                else
                    echoParams.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Binds views, creates the preview player, keeps ffmpeg only when the device supports it, and
     * shows the current Const echo values.
     */
    private void findViews() {

        back = findViewById(R.id.back);
        next = findViewById(R.id.nextTV);
        speechText = findViewById(R.id.speech_text);
        speechRateSB = findViewById(R.id.speechRateSB);
        pitchSB = findViewById(R.id.pitchSB);
        speak_btn = findViewById(R.id.speakbtn);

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


        mediaPlayer = new MediaPlayer();

        // On an unsupported device ffmpeg stays null, and AddEcho then reports failure instead of
        // running.
        if (FFmpeg.getInstance(this).isSupported()) {

            ffmpeg = FFmpeg.getInstance(this);

        } else {

            Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();

        }

        back.setOnClickListener(this);
        next.setOnClickListener(this);
        speak_btn.setOnClickListener(this);

        ingain_rel.setOnClickListener(this);
        outgain_rel.setOnClickListener(this);
        delay_rel.setOnClickListener(this);
        decay_rel.setOnClickListener(this);

        ingain_tv.setText(Const.inGain);
        outgain_tv.setText(Const.outGain);
        delay_tv.setText(Const.delays);
        decay_tv.setText(Const.decays);
    }

    /**
     * Writes the typed text to the speech file; the listener set here decides what follows once
     * synthesis ends.
     */
    private void saveProcess() {

        // Blank or whitespace-only text sets an error on the field and stops before the loading
        // dialog is shown.
        if (speechText.getText().toString().trim().isEmpty()) {

            speechText.setError(getString(R.string.error_text));
            return;
        } else {

            speech = speechText.getText().toString();
        }

        // Creates the hidden .TextToSpeech folder inside the app folder on external storage; the
        // path string below names the same folder.
        File speechDirectory = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(omrecorder.R.string.app_name) + "/.TextToSpeech");
        if (!speechDirectory.exists()) {
            speechDirectory.mkdirs();
        }

        String speechDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(omrecorder.R.string.app_name) + "/.TextToSpeech";

        // The file name is fixed, so each run targets the same SpeechAudio.mp3.
        speechAudioFile = new File(speechDirectoryPath + "/", "SpeechAudio.mp3");
        // The loading dialog is hidden in onDone when there is no echo, in onError when synthesis
        // fails, and otherwise by the ffmpeg handler's onFailure or onFinish.
        CDialog.showLoading(TextToSpeechActivity.this);
        // The listener is replaced on every call, and since it stays set it also gets callbacks
        // from speak() previews.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

                Log.d("speechTest", "started");
            }

            @Override
            public void onDone(String utteranceId) {

                // With echo, ffmpeg processing starts and MainActivity gets the echo path.
                // AsyncTask.execute runs onPreExecute before it returns, so speechPath already
                // holds the echo file path here.
                if (addEcho) {

                    Log.d("speechTest", "elseee");
                    new AddEcho().execute();

                    MainActivity.music2Path = speechPath;
                    MainActivity.music2FileName = MainActivity.music2Path.substring(MainActivity.music2Path.lastIndexOf("/") + 1);

                } else {

                    // A spoken preview without echo also reaches onDone, so this check keeps a
                    // preview from saving and closing the screen.
                    if (!letItSpeak) {
                        Log.d("speechTest", "ifff");
                        MainActivity.music2Path = speechAudioFile.getAbsolutePath();
                        MainActivity.music2FileName = MainActivity.music2Path.substring(MainActivity.music2Path.lastIndexOf("/") + 1);
                        CDialog.hideLoading();
                        textToSpeech.shutdown();
                        finish();
                    }

                }

                Log.d("speechTest", "done");
            }

            @Override
            public void onError(String utteranceId) {
                Log.d("speechTest", "error");
                CDialog.hideLoading();
            }
        });

        // The fixed utterance id is the one passed to speak() as well; the listener does not tell
        // the two apart.
        textToSpeech.synthesizeToFile(speech, null, speechAudioFile, "utteranceId");


    }

    /**
     * Builds a 50-high banner from the fb_banner2 id, starts loading it and adds it to the given
     * container.
     */
    public void loadFbBanner(Activity activity, LinearLayout linearLayout) {

        AdView adView = new AdView(
                activity, activity.getString(R.string.fb_banner2), AdSize.BANNER_HEIGHT_50);

        adView.loadAd();

        AdListener adListener =
                new AdListener() {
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

        linearLayout.addView(adView);


    }

    /**
     * Rebuilds the filter string from Const so that echo values edited on another screen apply to
     * the next ffmpeg run, and refreshes their labels.
     */
    @Override
    public void onResume() {
        ingain_tv.setText(Const.inGain);
        outgain_tv.setText(Const.outGain);
        delay_tv.setText(Const.delays);
        decay_tv.setText(Const.decays);
        echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
        mediaPlayer.stop();
        super.onResume();
    }

    /**
     * Restores the default echo values, releases the engine and player, and clears the
     * second-track path and name before leaving.
     */
    @Override
    public void onBackPressed() {
        Const.inGain = "0.6";
        Const.outGain = "0.6";
        Const.delays = "110";
        Const.decays = "0.5";
        echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
        textToSpeech.stop();
        textToSpeech.shutdown();
        mediaPlayer.stop();
        mediaPlayer.release();

        MainActivity.music2Path = null;
        MainActivity.music2FileName = null;

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        // All echo row cases stop playback first, then open EchoParamActivity with pp 1 for input
        // gain, 2 for output gain, 3 for delay and 4 for decay.
        switch (view.getId()) {

            // Does the same cleanup as onBackPressed, but here the player is also reset and
            // null-checked before release.
            case R.id.back:
                Const.inGain = "0.6";
                Const.outGain = "0.6";
                Const.delays = "110";
                Const.decays = "0.5";
                echostring = "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays;
                textToSpeech.stop();
                textToSpeech.shutdown();

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }

                MainActivity.music2Path = null;
                MainActivity.music2FileName = null;
                finish();
                break;
            case R.id.nextTV:

                // Stops any ongoing preview so that synthesis to file starts from a quiet engine.
                if (textToSpeech.isSpeaking())
                    textToSpeech.stop();

                if (!speechText.getText().toString().trim().isEmpty()) {

                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    // A save, not a preview, so onDone or onFinish will hand the file to
                    // MainActivity and close the screen.
                    letItSpeak = false;
                    saveProcess();
                    showAdIfLoaded();
                } else {

                    speechText.setError(getString(R.string.error_text));
                }
                break;
            case R.id.speakbtn:

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                if (textToSpeech.isSpeaking())
                    textToSpeech.stop();
                // Set before the blank check, so it stays true even if the text turns out empty.
                letItSpeak = true;

                if (speechText.getText().toString().trim().isEmpty()) {

                    speechText.setError(getString(R.string.error_text));
                    return;
                } else {

                    // With echo the preview has to go through a file and ffmpeg; without it the
                    // engine speaks directly, flushing anything queued.
                    if (addEcho) {
                        saveProcess();
                    } else {

                        speech = speechText.getText().toString();
                        textToSpeech.speak(speech, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");

                    }

                }

                break;

            case R.id.ingain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent = new Intent(this, EchoParamActivity.class);
                intent.putExtra("pp", 1);
                startActivity(intent);
                break;
            case R.id.outgain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent2 = new Intent(this, EchoParamActivity.class);
                intent2.putExtra("pp", 2);
                startActivity(intent2);
                break;
            case R.id.delay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent3 = new Intent(this, EchoParamActivity.class);
                intent3.putExtra("pp", 3);
                startActivity(intent3);
                break;
            case R.id.decay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent4 = new Intent(this, EchoParamActivity.class);
                intent4.putExtra("pp", 4);
                startActivity(intent4);
                break;
        }

    }

    /**
     * Prepares the echo output path and starts ffmpeg on the synthesized speech file.
     */
    private class AddEcho extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {

            Log.d("ffmpegTesting", "" + echostring);

            // Any earlier echo output is deleted so the new run writes a fresh file instead of
            // meeting an existing one.
            speechPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(omrecorder.R.string.app_name) + "/.TextToSpeech/EchoTextToSpeech.mp3";
            if (checkPathAvailability(speechPath)) {
                new File(speechPath).delete();
            }

            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {

            // Filter chain for the defaults: aecho=0.6:0.6:110:0.5,volume=6.5, which adds the echo
            // and then raises the level by a factor of 6.5; -map 0 keeps every input stream.
            if (ffmpeg != null)
                ffmpeg.execute(new String[]{"-i", speechAudioFile.getAbsolutePath(), "-map", "0", "-c:v", "copy", "-af", echostring + ",volume=" + 6.5, speechPath}, new ExecuteFFMPEGBinary());

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Without ffmpeg (an unsupported device) the echo run fails at once.
            if (ffmpeg == null)
                new ExecuteFFMPEGBinary().onFailure(getString(R.string.error_ffmpeg));
        }
    }

    /**
     * A new handler is made for each run, so failed always starts false and only records this
     * run's outcome.
     */
    private class ExecuteFFMPEGBinary extends ExecuteBinaryResponseHandler {
        boolean failed;

        /**
         * Hides the loading dialog, marks the run failed and tells the user that the echo could
         * not be added.
         */
        @Override
        public void onFailure(String s) {
            CDialog.hideLoading();
            failed = true;
            Toast.makeText(TextToSpeechActivity.this, getString(R.string.error_echo), Toast.LENGTH_SHORT).show();

            Log.d("ffmpegExecuting", "Failed :>> " + s);

        }

        @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);

        }

        @Override
        public void onProgress(String s) {

            Log.d("ffmpegExecuting", "onProgress :>> " + s);
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        /**
         * Reached after onSuccess or onFailure; the dialog is hidden in both cases.
         */
        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            CDialog.hideLoading();
            // A failed run wrote no file, so there is nothing to play or keep, and the screen
            // stays open.
            if (failed)
                return;

            // A preview plays the echo file in a fresh player and clears the flag; a save shuts
            // down the engine and closes the screen.
            if (letItSpeak) {

                try {
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(speechPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                letItSpeak = false;
            } else {
                textToSpeech.shutdown();
                finish();
            }

            // Asks the media scanner to scan the app's root folder path; the completion callback
            // ignores the result.
            MakeSureFileWasCreatedThenMakeAvailable(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(omrecorder.R.string.app_name)));

        }


    }

    /**
     * Starts loading the interstitial with the interstitial_fb3 id; its listener only logs each ad
     * event.
     */
    public void loadInterstitialAd() {


        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb3));


        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(
                        TAG,
                        "Interstitial ad failed to load: "
                                + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };


        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());

    }

    /**
     * Shows the interstitial only when it has loaded and is not invalidated; otherwise nothing
     * happens.
     */
    private void showAdIfLoaded() {

        // Check if interstitialAd has been loaded successfully
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
        // Do not show the ad if it is expired or invalidated
        if (interstitialAd.isAdInvalidated()) {

            return;
        }
        interstitialAd.show();

    }

    public void MakeSureFileWasCreatedThenMakeAvailable(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{file.toString()},
                null, new MediaScan());
    }

    private class MediaScan implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * Returns whether a file or folder exists at the given path.
     */
    public boolean checkPathAvailability(String path) {

        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

}
