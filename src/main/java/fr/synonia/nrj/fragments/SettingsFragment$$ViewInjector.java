/*
 * Binds SettingsFragment's view fields to views found in a layout and wires four of them to the
 * fragment's click handlers. inject looks up each id through the Finder in the given source, casts
 * the view to the field type and assigns it. reset later clears every field that inject set.
 * inject must run before the fragment reads any of these fields, since this class is where they
 * get their values.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fr.redshift.nrjmaurice.R;

public class SettingsFragment$$ViewInjector<T extends SettingsFragment> implements ButterKnife.Injector<T> {
    /**
     * Only settingsFacebookSwitch and settingQuality are looked up as optional, so a layout
     * without them leaves facebookSwitch or qualityView null. Every other id goes through
     * findRequiredView, which throws with the quoted field description when the view is missing.
     * The fields are package-private, which lets this class in the same package assign them
     * directly.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.settingsFacebookSwitch, null);
        // castView accepts a null view, so an absent switch stays null instead of failing the
        // cast.
        target.facebookSwitch = finder.castView(view, R.id.settingsFacebookSwitch, "field 'facebookSwitch'");
        view = finder.findRequiredView(source, R.id.settingShowTipsSwitch, "field 'tipsSwitch'");
        target.tipsSwitch = finder.castView(view, R.id.settingShowTipsSwitch, "field 'tipsSwitch'");
        // Assigned without castView because the field is typed View, and it may be null.
        target.qualityView = finder.findOptionalView(source, R.id.settingQuality, null);
        target.settingInfoTitle = finder.findRequiredView(source, R.id.settingInfoTitle, "field 'settingInfoTitle'");
        target.settingAppTitle = finder.findRequiredView(source, R.id.settingAppTitle, "field 'settingAppTitle'");
        view = finder.findRequiredView(source, R.id.versionNumberValue, "field 'versionNumberValue'");
        target.versionNumberValue = finder.castView(view, R.id.versionNumberValue, "field 'versionNumberValue'");
        view = finder.findRequiredView(source, R.id.settingsAccountLayout, "field 'accountLayout'");
        target.accountLayout = finder.castView(view, R.id.settingsAccountLayout, "field 'accountLayout'");
        view = finder.findRequiredView(source, R.id.settingAccountSubTitle, "field 'settingAccountEmail'");
        target.settingAccountEmail = finder.castView(view, R.id.settingAccountSubTitle, "field 'settingAccountEmail'");
        view = finder.findRequiredView(source, R.id.mail_nrj_check_box, "field 'mailNRJCheckBox'");
        target.mailNRJCheckBox = finder.castView(view, R.id.mail_nrj_check_box, "field 'mailNRJCheckBox'");
        view = finder.findRequiredView(source, R.id.mail_partner_check_box, "field 'mailPartnerCheckBox'");
        target.mailPartnerCheckBox = finder.castView(view, R.id.mail_partner_check_box, "field 'mailPartnerCheckBox'");
        view = finder.findRequiredView(source, R.id.setting_change_information, "field 'settingChangeInformation' and method 'onChangeInformationClicked'");
        // The field is a plain View, so the found view is stored as is. The description names both
        // the field and the handler, so a missing view reports which binding failed.
        target.settingChangeInformation = view;
        // DebouncingOnClickListener forwards each click to doClick but drops a click that arrives
        // before the previous one has been cleared. A fast double tap therefore does not launch
        // ChangeInformationActivity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clicked
            ) {
                target.onChangeInformationClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.settingAccountChangePassword, "field 'settingAccountChangePassword' and method 'onChangePasswordClicked'");
        target.settingAccountChangePassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clicked
            ) {
                target.onChangePasswordClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.settingsDeleteAccountButton, "field 'settingsDeleteAccountButton' and method 'onDeleteAccountClicked'");
        // For each button, the same found view is both cast into the field and given the listener,
        // so the field and the clickable view are one object.
        target.settingsDeleteAccountButton = finder.castView(view, R.id.settingsDeleteAccountButton, "field 'settingsDeleteAccountButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clicked
            ) {
                target.onDeleteAccountClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.settingsLogOutButton, "field 'settingsLogOutButton' and method 'onLogOutClicked'");
        target.settingsLogOutButton = finder.castView(view, R.id.settingsLogOutButton, "field 'settingsLogOutButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View clicked
            ) {
                target.onLogOutClicked(clicked);
            }
        });
    }

    /**
     * Drops every reference that inject set, the optional ones included. The click listeners stay
     * attached to the views themselves.
     */
    @Override public void reset(T target) {
        target.facebookSwitch = null;
        target.tipsSwitch = null;
        target.qualityView = null;
        target.settingInfoTitle = null;
        target.settingAppTitle = null;
        target.versionNumberValue = null;
        target.accountLayout = null;
        target.settingAccountEmail = null;
        target.mailNRJCheckBox = null;
        target.mailPartnerCheckBox = null;
        target.settingChangeInformation = null;
        target.settingAccountChangePassword = null;
        target.settingsDeleteAccountButton = null;
        target.settingsLogOutButton = null;
    }
}
