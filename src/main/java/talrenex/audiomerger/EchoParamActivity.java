/*
 * Lets one echo value be picked. The parameter number picks the value list and the heading, the
 * current Const value is ticked, and a tap stores that row's text and closes.
 */
package talrenex.audiomerger;

import android.os.Bundle;

import com.onlytools.talrenex.djname.mixer.djnamemixing.R;

import java.util.Arrays;

/**
 * Lists the values of one aecho parameter, chosen by the int extra "pp": 1 in gain, 2 out gain,
 * 3 delay, 4 decay. A tapped value goes into Const.
 */
public class EchoParamActivity extends ChoiceListActivity {
    int param;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, in gain is edited.
        param = getIntent().getIntExtra("pp", 1);
        // Only delay has its own list; decay shares the gain values.
        String[] values = getResources().getStringArray(param == 3 ? R.array.delay_values : R.array.gain_values);
        String current = param == 1 ? Const.inGain : param == 2 ? Const.outGain : param == 3 ? Const.delays : Const.decays;
        // A current value missing from the list makes indexOf return -1, so no row is ticked; the
        // heading is echo_params at param - 1.
        showChoices(getResources().getStringArray(R.array.echo_params)[param - 1], values, Arrays.asList(values).indexOf(current));
    }

    @Override
    void onChoose(int position) {
        switch (param) {
            case 1:
                Const.inGain = items[position];
                break;
            case 2:
                Const.outGain = items[position];
                break;
            case 3:
                Const.delays = items[position];
                break;
            case 4:
                Const.decays = items[position];
                break;
        }
        finish();
    }
}
