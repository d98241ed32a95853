/*
 * Gives list screens one layout and adapter. A subclass calls showChoices after super.onCreate,
 * and the adapter then draws the items with the ticked row. Each row tap calls the subclass's
 * onChoose, and bindPlayPause lets a subclass add a button to each row.
 */
package talrenex.audiomerger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

/**
 * A list screen: it shows choices in recycle_items rows, ticks the current one, and hands a tapped
 * row to onChoose. MusicFilesActivity, DelaytimeActivity and EchoParamActivity fill it.
 */
public abstract class ChoiceListActivity extends AppCompatActivity {
    /**
     * Starts empty, so the adapter reports zero rows until showChoices runs.
     */
    String[] items = new String[0];
    /**
     * Index of the row whose tick shows; a value outside the rows, such as -1, ticks none.
     */
    int ticked;
    ChoiceAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed lets a subclass that overrides it handle the
                // on-screen back button the same way.
                onBackPressed();
            }
        });
        adapter = new ChoiceAdapter();
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
    }

    /** Shows the heading and the rows, with row ticked ticked. */
    void showChoices(String heading, String[] items, int ticked) {
        ((TextView) findViewById(R.id.headingMain)).setText(heading);
        // The adapter reads these fields on every bind, so replacing them and notifying redraws
        // all rows.
        this.items = items;
        this.ticked = ticked;
        adapter.notifyDataSetChanged();
    }

    /** A row was tapped. */
    abstract void onChoose(int position);

    /** Rows have no play button unless a screen shows one. */
    void bindPlayPause(RelativeLayout playPause, int position) {
        playPause.setVisibility(View.GONE);
    }

    class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ItemRowHolder> {

        @Override
        public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout_ attributes on the row's root are not applied.
            return new ItemRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(ItemRowHolder holder, final int position) {
            holder.tv.setText(items[position]);
            holder.ticked.setVisibility(position == ticked ? View.VISIBLE : View.GONE);
            // Odd positions get the tinted background and even ones white: rows 0, 2 and 4 are
            // white, and rows 1 and 3 are tinted.
            holder.tvLay.setBackgroundColor(getResources().getColor(position % 2 == 1 ? R.color.AquaGreenTrans : R.color.white));
            // Runs on every bind, so a subclass sees each row again after notifyDataSetChanged.
            bindPlayPause(holder.playPause, position);
            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row is bound; notifyDataSetChanged rebinds, so it
                    // stays current.
                    onChoose(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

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
