/*
 * Holds the app layout as Gson fills it by reflection. Each field takes the JSON key of the same
 * name, so renaming a field changes the key it reads. Keys missing from the JSON leave booleans
 * false, marketingCapping 0, and strings and lists null. The getters return the stored objects
 * themselves, not copies.
 */
package fr.synonia.nrj.models;

import java.util.ArrayList;

/**
 * The app layout (get_mobile_layout), read by AppInfosTypeAdapter. JSON object: {"marketingMenu",
 * "editorialMenu", "mixtapeMenu", "podcastsMenu", "frequenciesMenu", "applicationsMenu",
 * "accountMenu", "thematicRestrictedMenu", "formEnabled" (all bool), "marketingCapping":int,
 * "marketingLabel", "marketingBannerUrl", "marketingRedirectUrl", "editorialLabel",
 * "editorialUrl", "accountWebViewUrl", "legals" (URL), "highlightedSelectionLabel",
 * "highlightedSelectionWebRadios":[radioId...], "genres":[{@link Genre}...],
 * "apps":[{@link App}...]}.
 */
public class AppInfos {

    /**
     * Menu flags read through the has* getters; an absent key reads as false.
     */
    private boolean marketingMenu;
    private boolean editorialMenu;
    private boolean mixtapeMenu;
    private boolean podcastsMenu;
    private boolean frequenciesMenu;
    private boolean applicationsMenu;
    private boolean accountMenu;
    private boolean thematicRestrictedMenu;
    private boolean formEnabled;
    /**
     * Kept exactly as received, with no range enforced here; an absent key gives 0.
     */
    private int marketingCapping;
    private String marketingLabel;
    private String marketingBannerUrl;
    private String marketingRedirectUrl;
    private String editorialLabel;
    private String editorialUrl;
    private String accountWebViewUrl;
    private String legals;
    private String highlightedSelectionLabel;
    /**
     * Plain radio ids in the order the JSON lists them; they are not resolved to radios here.
     */
    private ArrayList<Integer> highlightedSelectionWebRadios;
    /**
     * Filled through GenreTypeAdapter, so each genre's radios arrive as GenreRadio objects.
     */
    private ArrayList<Genre> genres;
    /**
     * Filled through AppTypeAdapter.
     */
    private ArrayList<App> apps;

    public boolean hasMarketingMenu() {
        return marketingMenu;
    }

    public boolean hasEditorialMenu() {
        return editorialMenu;
    }

    public boolean hasMixtapeMenu() {
        return mixtapeMenu;
    }

    public boolean hasPodcastsMenu() {
        return podcastsMenu;
    }

    public boolean hasFrequenciesMenu() {
        return frequenciesMenu;
    }

    public boolean hasApplicationsMenu() {
        return applicationsMenu;
    }

    public boolean hasAccountMenu() {
        return accountMenu;
    }

    public boolean hasThematicRestrictedMenu() {
        return thematicRestrictedMenu;
    }

    public boolean isFormEnabled() {
        return formEnabled;
    }

    public int getMarketingCapping() {
        return marketingCapping;
    }

    public String getMarketingLabel() {
        return marketingLabel;
    }

    public String getMarketingBannerUrl() {
        return marketingBannerUrl;
    }

    public String getMarketingRedirectUrl() {
        return marketingRedirectUrl;
    }

    public String getEditorialLabel() {
        return editorialLabel;
    }

    public String getEditorialUrl() {
        return editorialUrl;
    }

    public String getAccountWebViewUrl() {
        return accountWebViewUrl;
    }

    public String getLegals() {
        return legals;
    }

    public String getHighlightedSelectionLabel() {
        return highlightedSelectionLabel;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object.
     */
    public ArrayList<Integer> getHighlightedSelectionWebRadios() {
        return highlightedSelectionWebRadios;
    }

    public ArrayList<Genre> getGenres() {
        return genres;
    }

    public ArrayList<App> getApps() {
        return apps;
    }
}
