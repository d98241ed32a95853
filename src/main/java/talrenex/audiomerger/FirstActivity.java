/*
 * Lists the merged audio files kept in a "Merged" folder on external storage, newest first, and
 * lets the user play, share, delete or rename each one. getRingtones fills the static ringtones
 * list with base names in onCreate and again in every onResume. RingAdapter reads that list by
 * position, and refreshRingAdapter shows the empty-view text when the list is empty. The floating
 * button opens MainActivity and then shows an interstitial ad if one has loaded, while a banner ad
 * is added to the layout at startup.
 */
package talrenex.audiomerger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it stays reachable without an instance; it is assigned in findViews.
     */
    public static LinearLayout recycleRel;
    /**
     * Base names with no extension, in the newest-first order from getRingtones. Adapter positions
     * index straight into this list, so every add, remove or set must be followed by a notify call
     * on the adapter.
     */
    public static ArrayList<String> ringtones = new ArrayList<>();
    private static final String TAG = "FirstActivity";
    RelativeLayout back;
    TextView emptyTxt;
    FloatingActionButton fabNew;
    RelativeLayout headerLayout;
    TextView headingMain;
    private InterstitialAd interstitialAd;
    Preference mPreference;
    /**
     * Folder path set by getRingtones; the play and share handlers rebuild each file's path from
     * it plus the name and ".mp3".
     */
    String path;
    RecyclerView recyclerView;
    RingAdapter ringAdapter;
    RelativeLayout shareLyt;
    /**
     * Result of the duplicate-name scan in the rename dialog; it is read right after the loop that
     * sets it.
     */
    boolean sameName = false;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd hh:mm:ss", Locale.getDefault());

    /**
     * Holds no data of its own: every bind and the item count read FirstActivity.ringtones
     * directly.
     */
    private class RingAdapter extends RecyclerView.Adapter<RingAdapter.ItemRowHolder> {

        class ItemRowHolder extends RecyclerView.ViewHolder {
            RelativeLayout more;
            RelativeLayout playPause;
            TextView preTv;
            RelativeLayout tvLay;
            ImageView ticked;

            ItemRowHolder(View view) {
                super(view);
                this.tvLay = view.findViewById(R.id.rel);
                this.playPause = view.findViewById(R.id.playPause);
                this.preTv = view.findViewById(R.id.pretv);
                this.ticked = view.findViewById(R.id.ticked);

                this.more = view.findViewById(R.id.more);
            }
        }

        @Override
        public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The row is inflated with a null parent, so attributes that depend on a parent
            // ViewGroup are not applied to the row's root view.
            return new ItemRowHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ring_item,null));
        }

        @Override
        public void onBindViewHolder(ItemRowHolder itemRowHolder, int position) {

            itemRowHolder.preTv.setText(FirstActivity.ringtones.get(position));

            // Holders are recycled, so each bind resets these visibilities rather than relying on
            // earlier state.
            itemRowHolder.playPause.setVisibility(View.VISIBLE);
            itemRowHolder.ticked.setVisibility(View.GONE);
            itemRowHolder.more.setVisibility(View.VISIBLE);
            // Stripes the rows by parity, so position 0 is white, 1 is AquaGreenTrans, 2 is white
            // again, and so on.
            if (position % 2 == 1) {

                itemRowHolder.tvLay.setBackgroundColor(FirstActivity.this.getResources().getColor(R.color.AquaGreenTrans));
            } else {

                itemRowHolder.tvLay.setBackgroundColor(FirstActivity.this.getResources().getColor(R.color.white));
            }
            // The listeners capture the position from bind time, and the file is found again by
            // name plus ".mp3" inside path.
            itemRowHolder.tvLay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d("iiiiiiiiiiiiiiiiii", "" + Uri.parse("file://" + FirstActivity.this.path + "/" + FirstActivity.ringtones.get(position) + ".mp3"));
                    File selectedFile = new File(FirstActivity.this.path + "/" + FirstActivity.ringtones.get(position) + ".mp3");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // On API 22 and above a content URI comes from FileProvider with this
                    // authority; older versions use a raw file URI. The read-grant flag lets the
                    // player open the content URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), "com.onlytools.talrenex.djname.mixer.djnamemixing.provider", selectedFile), "audio/mp3");
                    } else {
                        intent.setDataAndType(Uri.fromFile(selectedFile), "audio/mp3");
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    FirstActivity.this.startActivity(intent);
                }
            });

            itemRowHolder.more.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Dialog d = new Dialog(FirstActivity.this);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.custom);

                    TextView title = d.findViewById(R.id.ringtoneName);
                    RelativeLayout share = d.findViewById(R.id.shareRingtone);
                    RelativeLayout delete = d.findViewById(R.id.deleteRingtone);
                    RelativeLayout rename = d.findViewById(R.id.renameRingtone);

                    title.setText(FirstActivity.ringtones.get(position) + ".mp3");
                    share.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The "URI" holds a bare path with no scheme, so toString gives that
                            // path back for building the File.
                            Uri fileUri = Uri.parse(FirstActivity.this.path + "/" + FirstActivity.ringtones.get(position) + ".mp3");
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("audio/*");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.onlytools.talrenex.djname.mixer.djnamemixing.provider", new File(fileUri.toString())));
                            } else {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileUri.toString())));
                            }
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            FirstActivity.this.startActivity(Intent.createChooser(intent, "Share audio File"));
                            d.dismiss();
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(FirstActivity.this);
                            builder.setTitle(FirstActivity.this.getResources().getString(R.string.dlg_confm_title));
                            builder.setMessage(FirstActivity.this.getResources().getString(R.string.dlg_delete_msg));
                            builder.setPositiveButton(FirstActivity.this.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Rebuilds the same folder path that getRingtones uses rather
                                    // than reading the path field.
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FirstActivity.this.getResources().getString(omrecorder.R.string.app_name) + "/Merged";
                                    File file = new File(path + "/" + FirstActivity.ringtones.get(position) + ".mp3");
                                    // The file is deleted directly and then passed to
                                    // Const.deleteFile with an audio MIME type. The list entry is
                                    // removed afterwards, so positions of later rows shift down by
                                    // one before the notify call.
                                    file.delete();
                                    Const.deleteFile(FirstActivity.this, file, "audio/*");
                                    FirstActivity.ringtones.remove(position);
                                    Toast.makeText(FirstActivity.this, FirstActivity.this.getResources().getString(R.string.success_file_delete), Toast.LENGTH_SHORT).show();
                                    RingAdapter.this.notifyDataSetChanged();
                                    FirstActivity.this.refreshRingAdapter();
                                }
                            });
                            builder.setNegativeButton(FirstActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                            d.dismiss();
                            // Runs as soon as the confirm dialog is shown, before the user picks
                            // OK or Cancel; the OK handler notifies again after the list really
                            // changes.
                            RingAdapter.this.notifyDataSetChanged();
                        }
                    });
                    rename.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            final Dialog renameDialog = new Dialog(FirstActivity.this);
                            renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            renameDialog.setContentView(R.layout.rename_d);
                            final EditText editText = renameDialog.findViewById(R.id.editText);
                            Button okay = renameDialog.findViewById(R.id.okay);
                            Button cancel = renameDialog.findViewById(R.id.cancel);

                            editText.setText(FirstActivity.ringtones.get(position));
                            okay.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    String newName = editText.getText().toString();
                                    // Only the empty string and a single space are rejected here;
                                    // any other text goes on to the duplicate check.
                                    if (newName.equals("") || newName.equals(" ")) {
                                        editText.setError(FirstActivity.this.getResources().getString(R.string.error_filename));
                                        return;
                                    }
                                    // Case-sensitive scan of every current name. A match sets
                                    // sameName and stops, and each non-match resets it to false.
                                    // So renaming "mix1" to "mix1" is flagged as existing, because
                                    // the entry's own name is in the list.
                                    int i = 0;
                                    while (i <= FirstActivity.ringtones.size() - 1) {
                                        if (Objects.equals(newName, FirstActivity.ringtones.get(i))) {
                                            editText.setError(FirstActivity.this.getResources().getString(R.string.error_file_exist));
                                            FirstActivity.this.sameName = true;
                                            break;
                                        }
                                        FirstActivity.this.sameName = false;
                                        i++;
                                    }
                                    // Reached only when no existing name matched. The file keeps
                                    // its folder and ".mp3" ending, and only the base name
                                    // changes. A rename that fails leaves the list and dialog as
                                    // they were.
                                    if (!FirstActivity.this.sameName) {
                                        File from = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FirstActivity.this.getResources().getString(omrecorder.R.string.app_name) + "/Merged/" + FirstActivity.ringtones.get(position) + ".mp3");
                                        File to = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FirstActivity.this.getResources().getString(omrecorder.R.string.app_name) + "/Merged/" + newName + ".mp3");
                                        if (!from.renameTo(to)) {
                                            editText.setError(FirstActivity.this.getResources().getString(R.string.error_rename));
                                            return;
                                        }
                                        // The entry keeps its position in the list, so the
                                        // displayed order does not change until the next
                                        // getRingtones call re-sorts by modification time.
                                        FirstActivity.ringtones.set(position, newName);
                                        FirstActivity.this.refreshRingAdapter();
                                        RingAdapter.this.notifyDataSetChanged();

                                        renameDialog.dismiss();
                                    }
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {

                                    renameDialog.dismiss();
                                }

                            });
                            renameDialog.show();
                            d.dismiss();
                        }
                    });
                    d.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            return FirstActivity.ringtones.size();
        }
    }

    /**
     * findViews must run before refreshRingAdapter, because that method uses emptyTxt. The adapter
     * is attached after getRingtones has already filled the list.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_first);
        LinearLayout bar = findViewById(R.id.banner_container);
        loadFbBanner(FirstActivity.this,bar);
        loadInterstitialAd();
        // The permission screen is started only when the version is above LOLLIPOP_MR1, that is
        // API 23 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            RequestPermissionsActivity.startPermissionActivity(this);
        }
        this.mPreference = new Preference(this);
        findViews();
        getRingtones();
        this.ringAdapter = new RingAdapter();
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        this.recyclerView.setAdapter(this.ringAdapter);
        refreshRingAdapter();
    }
    /**
     * Starts an asynchronous load of the interstitial, using the placement ID from resources. The
     * listener only logs, so whether the ad is ready is checked later by showAdIfLoaded through
     * the ad's own state.
     */
    public void loadInterstitialAd(){
        this.interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb3));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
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
                        .withAdListener(interstitialAdListener)
                        .build());
    }
    /**
     * Returns without showing the ad if it was never created, has not finished loading, or has
     * been invalidated. Nothing here reloads the ad after it is shown.
     */
    private void showAdIfLoaded() {
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {

            return;
        }
        // Do not show an ad that is already expired or invalidated
        if (interstitialAd.isAdInvalidated()) {

            return;
        }
        // Show the ad
        interstitialAd.show();
    }
    /**
     * Creates a 50dp-high banner from the fb_banner2 placement, starts loading it and appends the
     * view to the given container.
     */
    public void loadFbBanner(Activity activity, LinearLayout ll) {
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner2), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        adView.buildLoadAdConfig().withAdListener(new AdListener() {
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
        });

        ll.addView(adView);
    }
    /**
     * Finishes this activity directly instead of calling the default back handling.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Re-reads the folder every time the activity returns to the foreground, so files made in
     * MainActivity or removed elsewhere show up. On first launch the list is therefore read in
     * onCreate and again here.
     */
    public void onResume() {
        super.onResume();
        getRingtones();
        this.ringAdapter.notifyDataSetChanged();
        refreshRingAdapter();
    }

    /**
     * The share view is also registered with this listener but has no case, so its clicks do
     * nothing. The fab case starts MainActivity with request code 12 and then tries to show the
     * interstitial.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.fabNew:
                startActivityForResult(new Intent(getApplicationContext(), MainActivity.class), 12);
                showAdIfLoaded();

                break;
        }
    }

    /**
     * Also registers this activity as the click listener for the back, share and fab views.
     */
    private void findViews() {
        this.back = findViewById(R.id.back);
        this.shareLyt = findViewById(R.id.share);
        this.fabNew = findViewById(R.id.fabNew);
        this.headingMain = findViewById(R.id.headingMain);
        this.headerLayout = findViewById(R.id.headerLayout);
        recycleRel = findViewById(R.id.recycleRel);
        this.recyclerView = findViewById(R.id.recyleToneList);
        this.emptyTxt = findViewById(R.id.emptyView);
        this.back.setOnClickListener(this);
        this.shareLyt.setOnClickListener(this);
        this.fabNew.setOnClickListener(this);
    }

    /**
     * The list is cleared first, so a failed listing leaves it empty. listFiles returns null when
     * the folder is missing or cannot be read, and the resulting NullPointerException is caught,
     * which leaves an empty list and shows the empty view.
     */
    private void getRingtones() {
        try {
            ringtones.clear();
            this.path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(omrecorder.R.string.app_name) + "/Merged";
            File[] listFile = new File(this.path).listFiles();
            // Newest files first
            Arrays.sort(listFile, new Comparator<File>() {
                // Sorts by descending modification time: a file modified at 200 comes before one
                // at 100, and equal times compare as 0. Explicit comparisons avoid casting a long
                // difference to int.
                public int compare(File lhs, File rhs) {
                    if (lhs.lastModified() > rhs.lastModified()) {
                        return -1;
                    }
                    if (lhs.lastModified() < rhs.lastModified()) {
                        return 1;
                    }
                    return 0;
                }
            });
            for (File file : listFile) {
                // Every entry in the folder is added, with no filter on type or extension, and
                // each name goes through Const.removeExtension.
                ringtones.add(Const.removeExtension(file.getName()));
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Only toggles the empty-view text; it does not notify the adapter, so callers that change the
     * list notify it separately.
     */
    public void refreshRingAdapter() {
        if (ringtones.size() == 0) {
            this.emptyTxt.setVisibility(View.VISIBLE);
        } else {
            this.emptyTxt.setVisibility(View.GONE);
        }
    }
}
