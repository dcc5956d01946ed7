/*
 * Shows and edits two alarm preferences kept in the Settings2 singleton: the radio to wake to, and
 * a repeat interval. onCreateView reads both stored values and writes defaults when none is set:
 * the premium radio, and R.id.two for the interval. It then wires the two rows. A radio is picked
 * in WallActivity and comes back through onActivityResult. An interval is picked from a popup menu
 * whose item id is stored as the setting. Both paths save the choice before updating the labels.
 */
package fr.synonia.nrj.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.WallActivity;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

public class AlarmSettingsFragment extends AbstractFragment {

    @InjectView(R.id.settingsRepeatingButton)
    RelativeLayout settingsRepeatingButton;

    @InjectView(R.id.settingAlarmRepeatingLabel)
    TextView settingAlarmRepeatingLabel;

    @InjectView(R.id.settingsRadioButton)
    RelativeLayout settingsRadioButton;

    @InjectView(R.id.settingsAlarmRadioImageView)
    ImageView settingsAlarmRadioImageView;

    @InjectView(R.id.settingAlarmRadioName)
    TextView settingAlarmRadioName;

    @InjectView(R.id.settingsLegend)
    TextView settingsLegend;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_settings;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every injected field below is read only after this parent call has returned the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        StatsTracker.create().setLevel2(R.integer.NRJLevelAlarm).setScreenNameResource(R.string.NRJPageAlarmSettings).sendScreen();

        // The legend string takes one argument, chosen by the is_tablet boolean resource, so one
        // text serves both phones and tablets.
        settingsLegend.setText(getString(R.string.settings_alarm_legend, getResources().getBoolean(R.bool.is_tablet) ? getString(R.string.settings_alarm_tablet) : getString(R.string.settings_alarm_smartphone)));

        Settings2 settings = Settings2.getInstance(getActivity());
        // A stored id of -1 means no radio has been chosen. If getWebRadio finds no radio for a
        // stored id, the row keeps its layout defaults and the stored id is left as it is.
        if (settings.getAlarmRadioId() != -1) {
            WebRadios radio = BaseApplication.getWebRadio(settings.getAlarmRadioId());
            if (radio != null) {
                showRadio(radio);
            }
        } else {
            // On a first visit, fall back to the premium radio and store its id, so later visits
            // take the branch above. With no premium radio nothing is stored and the id stays -1.
            if (BaseApplication.getPremiumRadio() != null) {
                WebRadios radio = BaseApplication.getPremiumRadio();
                settings.setAlarmRadioId(radio.getRadioId());
                showRadio(radio);
            }
        }

        // 0 means no interval is stored. The stored value is a menu item id, not a number of
        // minutes, which is why it is compared with R.id constants. A value matching none of them
        // leaves the label as it is in the layout.
        if (settings.getAlarmRepeating() == 0) {
            settings.setAlarmRepeating(R.id.two);
            settingAlarmRepeatingLabel.setText(R.string.repeating_two);
        } else {
            if (settings.getAlarmRepeating() == R.id.two) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_two);
            }
            if (settings.getAlarmRepeating() == R.id.five) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_five);
            } else if (settings.getAlarmRepeating() == R.id.ten) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_ten);
            } else if (settings.getAlarmRepeating() == R.id.fifteen) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_fifteen);
            } else if (settings.getAlarmRepeating() == R.id.thirty) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_thirty);
            }
        }

        settingsRadioButton.setOnClickListener(this::openRadioPicker);

        settingsRepeatingButton.setOnClickListener(this::showRepeatingMenu);

        return view;
    }


    /**
     * The chosen radio comes back in onActivityResult under WALL_REQUEST_CODE.
     */
    void openRadioPicker(View v) {
        Intent intent = new Intent(getActivity(), WallActivity.class);
        startActivityForResult(intent, WallActivity.WALL_REQUEST_CODE);
    }

    void showRepeatingMenu(View anchorView) {
        // The popup is anchored on the repeating row, which is also the view this click listener
        // is set on.
        PopupMenu popup = new PopupMenu(getActivity(), settingsRepeatingButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.repeating_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this::onRepeatingItemSelected);
        popup.show();
    }

    /**
     * Stores the tapped item's id as the interval, so the ids in repeating_menu must match the
     * R.id values checked in onCreateView for the label to come back on the next visit. The label
     * takes the item's title directly. Returning true marks the click as handled.
     */
    boolean onRepeatingItemSelected(android.view.MenuItem item) {
        Settings2.getInstance(getActivity()).setAlarmRepeating(item.getItemId());
        settingAlarmRepeatingLabel.setText(item.getTitle());
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled results leave the stored radio unchanged.
        if (requestCode == WallActivity.WALL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data is expected to carry a radio under RADIO_EXTRA; both are
                // dereferenced without a check.
                WebRadios radio = data.getParcelableExtra(WallActivity.RADIO_EXTRA);

                Settings2 settings = Settings2.getInstance(getActivity());
                settings.setAlarmRadioId(radio.getRadioId());

                showRadio(radio);
            }
        }
    }

    /**
     * Turns the logo path into a full URL with buildUrl. Picasso loads the image asynchronously
     * into the image view, using the application context.
     */
    private void showRadio(WebRadios radio) {
        String radioLogo = BaseApplication.buildUrl(radio.getLogo());
        PicassoProvider.getPicasso(BaseApplication.getAppContext()).load(radioLogo).into(settingsAlarmRadioImageView);
        settingAlarmRadioName.setText(radio.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is consumed here with no further action, so the parent never handles it.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
