/*
 * Drives the dimmer screen: a seek bar for the dim percentage, a switch and two radio buttons for
 * the colour filter mode, and red, green and blue seek bars for the advanced filter. Each control
 * stores its value through DimmerController or AppSettings and then posts a DimmerEvent on the
 * shared bus, UPDATE_DIM_VALUE for dimming and UPDATE_COLOR for any filter change, so other
 * subscribers can apply it. The fragment itself subscribes to the bus from onCreate until
 * onDestroy and redraws the percentage when dimming changes elsewhere. Controls are filled from
 * stored values before their listeners are bound. Non-premium users get an ad card in one of three
 * randomly chosen slots.
 */
package app.schedule;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.miderel.nightowl.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.Objects;
import java.util.Random;

import event.DimmerEvent;
import event.DimmerEventType;

import bus.BusProvider;

import util.AdLoader;
import util.AppSettings;
import util.DimmerController;

public class DimmerFragment extends Fragment {

    /**
     * Created in onCreate from the activity; it holds the dim percentage and the three colour
     * values that the seek bars read and write.
     */
    private DimmerController dimmerManager;
    private TextView percentageText;
    private OnDimmerInteractionListener listener;
    private AppCompatSeekBar dimmerSeekBar;
    private SwitchCompat colorFilterSwitch;
    private AppCompatRadioButton blueFilterRadio;
    private AppCompatRadioButton advancedFilterRadio;
    private TextView advancedFilterStatus;
    private AppCompatSeekBar redSeekBar;
    private AppCompatSeekBar greenSeekBar;
    private AppCompatSeekBar blueSeekBar;


    /**
     * Inner wrapper of the inflated ad card, kept so onDestroy can empty it.
     */
    private LinearLayout adWrapper;
    /**
     * Candidate containers for the ad card; one index is picked at random each time the view is
     * created.
     */
    private int[] adViewIds = new int[]{
            R.id.adViewWrapper1,
            R.id.adViewWrapper2,
            R.id.adViewWrapper3};

    public DimmerFragment() {
        //Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that doesn't implement the interface throws immediately.
        if (context instanceof OnDimmerInteractionListener) {
            listener = (OnDimmerInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, before the bus registration below, so the event
        // handlers always find a controller.
        dimmerManager = new DimmerController(Objects.requireNonNull(getActivity()));

        //event bus to receive dimmer updates ----------------------------
        try {
            // Registration lasts until onDestroy, so events are received for the fragment's whole
            // lifetime, not just while its view is shown.
            BusProvider.getInstance().register(this);
        } catch (Exception error) {
            Log.e("EventBus", error.toString());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dimmer, container, false);

        percentageText = view.findViewById(R.id.dimmerPercentage);
        dimmerSeekBar = view.findViewById(R.id.dimmerSeekBar);
        colorFilterSwitch = view.findViewById(R.id.colorFilterSwitch);
        blueFilterRadio = view.findViewById(R.id.blueFilterRadio);
        advancedFilterRadio = view.findViewById(R.id.advancedFilterRadio);
        advancedFilterStatus = view.findViewById(R.id.advancedFilterStatus);
        redSeekBar = view.findViewById(R.id.redSeekBar);
        greenSeekBar = view.findViewById(R.id.greenSeekBar);
        blueSeekBar = view.findViewById(R.id.blueSeekBar);


        // This is where we initialize and bind the ad
        Random random = new Random();
        // nextInt(3) returns 0, 1 or 2, one index per entry in adViewIds.
        int randomAdLayout = random.nextInt(adViewIds.length);
        LinearLayout adViewContainer = view.findViewById(adViewIds[randomAdLayout]);
        View adCard = inflater.inflate(R.layout.ad_card, container, false);
        adWrapper = adCard.findViewById(R.id.adViewWrapper);
        // The card starts hidden; premium users skip loadAd, so for them the card is never passed
        // on anywhere.
        adCard.setVisibility(View.GONE);
        if (!AppSettings.isPremium(getActivity())) {
            AdLoader.loadAd(getActivity(), adCard, adViewContainer, adWrapper, getString(R.string.ad_frg_dimmer));
        }


        //init values for dimmer
        updateDimPercentage();
        //init values for filters
        colorFilterSwitch.setChecked(AppSettings.isColorFilterEnabled(getActivity()));
        // The radios are enabled only while the colour filter is on; this call also sets the
        // status label.
        setFilterRadiosEnabled(AppSettings.isColorFilterEnabled(getActivity()));
        (AppSettings.isBlueFilter(getActivity()) ? blueFilterRadio : advancedFilterRadio).setChecked(true);
        //init values for advanced color filter
        redSeekBar.setProgress(dimmerManager.getRedValue());
        // The colour bars start from the controller's stored values, so the advanced filter
        // reopens as it was left.
        greenSeekBar.setProgress(dimmerManager.getGreenValue());
        blueSeekBar.setProgress(dimmerManager.getBlueValue());
        updateFilterStatusView();
        //bind events
        bindDimmerSeekBarListener();
        // These listeners, like the dim bar's just above, are bound only after every control holds
        // its stored value, so the setProgress and setChecked calls above don't write settings
        // back or post events.
        bindBlueFilterListener();
        bindAdvancedFilterListener();
        bindColorFilterListener();
        bindColorSeekBarListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        try {
            // Guarded because adWrapper is null if no view was ever created; any exception here is
            // ignored.
            adWrapper.removeAllViews();
        } catch (Exception ignored) {
        }
        try {
            adWrapper = null;
        } catch (Exception ignored) {
        }
        //event bus to unregister from intercepting events ----------------------------
        try {
            // Pairs with the register call in onCreate.
            BusProvider.getInstance().unregister(this);
        } catch (Exception error) {
            Log.e("EventBus", error.toString());
        }
        super.onDestroy();
    }

    private void bindDimmerSeekBarListener() {
        dimmerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //set new value
                dimmerManager.setDimPercentage(progress);
                // fromUser is not checked, so a setProgress from updateDimPercentage that moves
                // the bar also stores the value and posts UPDATE_DIM_VALUE again; setting the same
                // progress twice raises no callback.
                percentageText.setText(String.valueOf(progress) + getString(R.string.percentage_sign));
                //event bus to update dim value ---------------------------------------
                BusProvider.getInstance().post(new DimmerEvent(DimmerEventType.UPDATE_DIM_VALUE));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
        });
    }

    private void bindColorSeekBarListeners() {
        redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress goes straight to the controller as the red value, within whatever
                // range the seek bar allows; green and blue below work the same way.
                dimmerManager.setRedValue(progress);
                //event bus to update color filter ---------------------------------------
                BusProvider.getInstance().post(new DimmerEvent(DimmerEventType.UPDATE_COLOR));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dimmerManager.setGreenValue(progress);
                //event bus to update color filter ---------------------------------------
                BusProvider.getInstance().post(new DimmerEvent(DimmerEventType.UPDATE_COLOR));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dimmerManager.setBlueValue(progress);
                //event bus to update color filter ---------------------------------------
                BusProvider.getInstance().post(new DimmerEvent(DimmerEventType.UPDATE_COLOR));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void bindColorFilterListener() {
        // Stores the switch state, asks subscribers to reapply the filter, and then enables or
        // disables the mode radios to match.
        colorFilterSwitch.setOnCheckedChangeListener((compoundButton, isFilterOn) -> {
            AppSettings.setColorFilterEnabled(getActivity(), isFilterOn);
            //event bus to update color filter ---------------------------------------
            BusProvider.getInstance().post(new DimmerEvent(DimmerEventType.UPDATE_COLOR));
            setFilterRadiosEnabled(isFilterOn);
        });
    }

    private void bindBlueFilterListener() {
        blueFilterRadio.setOnCheckedChangeListener((checkBox, isChecked) -> {
            // Checked means blue mode is on; unchecking stores false.
            AppSettings.setBlueFilter(getActivity(), isChecked);
            //event bus to update color filter ---------------------------------------
            BusProvider.getInstance().post(new DimmerEvent(DimmerEventType.UPDATE_COLOR));
            updateFilterStatusView();
        });

    }

    private void bindAdvancedFilterListener() {
        advancedFilterRadio.setOnCheckedChangeListener((checkBox, isChecked) -> {
            // Inverse of the blue radio: checking advanced stores blue mode off. If the selection
            // moves between the two radios, both listeners derive the same flag, so the stored
            // value agrees whichever one fires last.
            AppSettings.setBlueFilter(getActivity(), !isChecked);
            //event bus to update color filter ---------------------------------------
            BusProvider.getInstance().post(new DimmerEvent(DimmerEventType.UPDATE_COLOR));
            updateFilterStatusView();
        });
    }

    /**
     * Used both at start-up and when the switch flips; it always refreshes the status label as
     * well.
     */
    private void setFilterRadiosEnabled(boolean enabled) {
        blueFilterRadio.setEnabled(enabled);
        advancedFilterRadio.setEnabled(enabled);
        updateFilterStatusView();
    }

    //Update the advanced filter status text view
    private void updateFilterStatusView() {
        // Shows ON only when the filter is enabled and the mode is not blue, meaning the advanced
        // RGB filter is in effect; every other combination shows OFF.
        if (AppSettings.isColorFilterEnabled(getActivity())
                && !AppSettings.isBlueFilter(getActivity())) {
            advancedFilterStatus.setEnabled(true);
            advancedFilterStatus.setText(getString(R.string.on));
            advancedFilterStatus.setBackground(getResources().getDrawable(R.drawable.card_status_on));
        } else {
            advancedFilterStatus.setEnabled(false);
            advancedFilterStatus.setText(getString(R.string.off));
            advancedFilterStatus.setBackground(getResources().getDrawable(R.drawable.card_status_off));
        }
    }

    @Subscribe
    public void onEvent(final DimmerEvent dimmerEvent) {
        // Logs every event at error level, whatever its type.
        Log.e("Fragment EventBus", dimmerEvent.getType().toString());

        // UPDATE_COLOR events are ignored here; only dim value changes affect this screen.
        if (dimmerEvent.getType() == DimmerEventType.UPDATE_DIM_VALUE) {
            updateDimPercentage();
        }
    }

    /**
     * "refresh_fragment": dimming was started, stopped or changed elsewhere (a widget, the
     * notification, the schedule), so the seek bar shows the stored percentage again.
     */
    @Subscribe
    public void onEvent(final String refresh) {
        // The string's content is not checked, so any String posted on the bus refreshes the bar.
        updateDimPercentage();
    }

    private void updateDimPercentage() {
        // Reads the controller twice, once for the bar and once for the label.
        dimmerSeekBar.setProgress(dimmerManager.getDimPercentage());
        percentageText.setText(String.valueOf(dimmerManager.getDimPercentage()) + getString(R.string.percentage_sign));
    }

    /**
     * Factory used alongside the empty public constructor that fragment recreation requires.
     */
    public static DimmerFragment newInstance() {
        return new DimmerFragment();
    }

    /**
     * Declares no methods; only the type check in onAttach depends on it.
     */
    public interface OnDimmerInteractionListener {
    }
}
