/*
 * Reflects the stored quality on the two radio buttons when the view is created, then keeps them
 * mutually exclusive by hand. Each change writes the choice back, resumes playback and reports a
 * screen view. The initial setChecked calls run before the listeners are attached, so opening the
 * screen neither saves, resumes nor sends a second screen event.
 */
package fr.synonia.nrj.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.InjectView;

import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

/**
 * Two rows choose between Settings2.defaultQuality and Settings2.bestQuality. Tapping a row's
 * layout checks its button.
 */
public class ListeningQualityFragment extends AbstractFragment implements CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.radio1)
    RadioButton radio1;
    @InjectView(R.id.clickableLayout1)
    ViewGroup clickableLayout1;
    @InjectView(R.id.radio2)
    RadioButton radio2;
    @InjectView(R.id.clickableLayout2)
    ViewGroup clickableLayout2;


    public ListeningQualityFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_listening_quality;
    }

    /**
     * Assigned in onViewCreated before the check listeners are attached, so onCheckedChanged
     * always finds it set.
     */
    private Settings2 qualityPrefs;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        qualityPrefs = Settings2.getInstance(getActivity());

        // If the stored quality equals neither constant, both buttons stay unchecked.
        if (qualityPrefs.getQuality() == Settings2.defaultQuality) {
            radio1.setChecked(true);
        } else if (qualityPrefs.getQuality() == Settings2.bestQuality) {
            radio2.setChecked(true);
        }

        radio1.setOnCheckedChangeListener(this);
        radio2.setOnCheckedChangeListener(this);

        // setChecked only notifies when the state changes, so tapping the row of the quality
        // already selected does nothing.
        clickableLayout1.setOnClickListener(this::selectRadio1);
        clickableLayout2.setOnClickListener(this::selectRadio2);


        // Custom variable 1 is "1" when bestQuality is selected and "0" otherwise.
        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelSettings)
                .setScreenNameResource(R.string.NRJPageSettingsAudioquality)
                .addCustomVar(1, qualityPrefs.getQuality() == Settings2.bestQuality ? "1" : "0")
                .sendScreen();
    }

    void selectRadio1(View v) {
        radio1.setChecked(true);
    }

    void selectRadio2(View v) {
        radio2.setChecked(true);
    }

    /**
     * Unchecking the other button calls back here with isChecked false, which matches neither
     * inner branch. As a result only the newly checked button saves, resumes and reports.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.equals(radio1)) {
            if (isChecked) {
                radio2.setChecked(false);
                qualityPrefs.setQuality(Settings2.defaultQuality);
                // resume runs after setQuality, so it sees the new setting.
                PlaybackController.getInstance().resume();

                // radio2 was unchecked just above, so custom variable 1 is always "0" here; the
                // radio2 branch likewise always sends "1".
                StatsTracker.create()
                        .setLevel2(R.integer.NRJLevelSettings)
                        .setScreenNameResource(R.string.NRJPageSettingsAudioquality)
                        .addCustomVar(1, radio2.isChecked() ? "1" : "0")
                        .sendScreen();
            }
        } else if (buttonView.equals(radio2)) {
            if (isChecked) {
                radio1.setChecked(false);
                qualityPrefs.setQuality(Settings2.bestQuality);
                PlaybackController.getInstance().resume();

                StatsTracker.create()
                        .setLevel2(R.integer.NRJLevelSettings)
                        .setScreenNameResource(R.string.NRJPageSettingsAudioquality)
                        .addCustomVar(1, radio2.isChecked() ? "1" : "0")
                        .sendScreen();
            }

        }
    }
}
