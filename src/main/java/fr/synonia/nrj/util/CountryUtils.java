package fr.synonia.nrj.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class CountryUtils {

	private static ArrayList<String> countries;

	/**
	 * Returns all country names
	 *
	 * @return alphabetically sorted list of countries
	 */
	public static ArrayList<String> getCountryNames() {
		Locale[] locales = Locale.getAvailableLocales();
		// Each call replaces the shared static list with a new one, so lists returned earlier are
		// left unchanged.
		countries = new ArrayList<>();
		for (int i = 0; i < locales.length; i++) {
			String country = locales[i].getDisplayCountry();
			// Locales without a region have an empty display country and are skipped. A country
			// shared by several languages is kept once.
			if (country.trim().length() > 0 && !countries.contains(country)) {
				countries.add(country);
			}
		}
		Collections.sort(countries);
		return countries;
	}

	/**
	 * Returns ISO3 Country Code for given displayCountryName
	 *
	 * @param displayCountryName
	 * @return ISO3 country code or null if it does not exist
	 */
	public static String getIso3CountryCode(String displayCountryName) {
		Locale[] locales = Locale.getAvailableLocales();
		String iso3CountryCode;
		for (int i = 0; i < locales.length; i++) {
			if (locales[i].getDisplayCountry().equals(displayCountryName)) {
				try {
					// getISO3Country throws when no three-letter code exists. That locale is
					// skipped and the search continues with the next one.
					iso3CountryCode = locales[i].getISO3Country();
					return iso3CountryCode;
				}
				catch (Exception e) {
				}
			}
		}
		return null;

	}

	/**
	 * Returns country name for the given iso3CountryCode
	 *
	 * @param iso3CountryCode
	 * @return display name of country or null if code does not exist
	 */
	public static String getDisplayCountryName(String iso3CountryCode) {
		Locale[] locales = Locale.getAvailableLocales();
		for (int i = 0; i < locales.length; i++) {
			try {
				// Locales whose ISO3 lookup throws are skipped rather than ending the search.
				if (locales[i].getISO3Country().equals(iso3CountryCode)) {
					return locales[i].getDisplayCountry();
				}
			}
			catch (Exception e) {
			}
		}
		return null;

	}
}
