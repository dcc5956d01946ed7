/*
 * Lets the user pick a country from a searchable list and returns the chosen name to the caller.
 * onCreate binds the views, styles the toolbar, attaches a CountryAdapter to the RecyclerView and
 * fills it with names from CountryUtils. The search view built in onCreateOptionsMenu sends every
 * text change to the adapter's filter. The adapter reports a tap through onCountrySelected, which
 * returns the name under "country_name" with result code 2 and closes the screen. Back first
 * collapses an expanded search before leaving.
 */
package fr.synonia.nrj.activities;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.synonia.nrj.adapters.CountryAdapter;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.util.CountryUtils;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

public class CountrySelectorActivity extends AbstractActivity implements SearchView.OnQueryTextListener, CountryAdapter.CountrySelectionListener {

	/**
	 * Full list last loaded into the adapter; the filtering itself is done by the adapter.
	 */
	private ArrayList<String> countries;
	/**
	 * Assigned only in onCreateOptionsMenu, so it is null until the menu has been created.
	 */
	private SearchView searchView;

	@InjectView(R.id.recyclerView)
    RecyclerView countriesListView;
	@InjectView(R.id.toolbar)
	Toolbar toolbar;

	CountryAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait, while tablets (per the is_tablet resource) may rotate.
		if (!getResources().getBoolean(R.bool.is_tablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		setContentView(R.layout.activity_countries_selector);
		// Must follow setContentView because the fields are looked up in the inflated layout;
		// toolbar and countriesListView stay null before this call.
		ButterKnife.inject(this);
		// Any error from setSupportActionBar is swallowed and the screen carries on, so
		// getSupportActionBar may return null, hence the check below.
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable e) {
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(CountrySelectorActivity.this, R.color.settings_actionbar)));
			actionBar.setTitle(getString(R.string.country_selector_title));
			actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow));


		}
		// The adapter is created before loadCountries runs, so the null check there passes and the
		// list receives its data.
		adapter = new CountryAdapter(CountrySelectorActivity.this);
		countriesListView.setLayoutManager(new LinearLayoutManager(CountrySelectorActivity.this));
		countriesListView.setHasFixedSize(true);
		countriesListView.setAdapter(adapter);



		loadCountries();
	}

	/**
	 * Replaces the adapter's data with the names from CountryUtils; if the adapter does not exist
	 * yet, only the field is set.
	 */
	private void loadCountries() {
		countries = CountryUtils.getCountryNames();
		if (adapter != null) {
			adapter.setCountries(countries);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
		if (searchView != null) {
			// Restyles the search view through its internal support-library ids: no compound
			// icons, transparent background, white text, hidden cursor and an empty hint.
			EditText searchEditText = (EditText) searchView.findViewById(android.support.design.R.id.search_src_text);
			searchEditText.setCompoundDrawables(null, null, null, null);
			searchEditText.setBackgroundColor(Color.TRANSPARENT);
			searchEditText.setTextColor(Color.WHITE);
			searchEditText.setCursorVisible(false);
			searchEditText.setHintTextColor(Color.WHITE);
			searchEditText.setHint("");
			ImageView closeButton = (ImageView) searchView.findViewById(android.support.design.R.id.search_close_btn);
			if (closeButton != null)
				closeButton.setImageResource(R.drawable.ic_cancel);
			LinearLayout searchBar = (LinearLayout) searchView.findViewById(android.support.design.R.id.search_bar);
			// The 200 ms transition animates the search bar's children as the search view expands
			// or collapses.
			LayoutTransition transition = new LayoutTransition();
			transition.setDuration(200);
			searchBar.setLayoutTransition(transition);
			searchView.setOnQueryTextListener(this);
		}
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow finishes without calling setResult, so the caller receives RESULT_CANCELED
		// and no country.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting does nothing more, because the list is already filtered on every keystroke.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Null or empty text is mapped to "", which clears the filter so the whole list shows
		// again; any other text is filtered as typed.
		if (TextUtils.isEmpty(newText)) {
			adapter.getFilter().filter("");
		}
		else {
			adapter.getFilter().filter(newText);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// While the search field is expanded, back only collapses it; a second press leaves the
		// screen.
		if (!searchView.isIconified())
			searchView.setIconified(true);
		else
			super.onBackPressed();
	}

	@Override
	public void onCountrySelected(String countryName) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("country_name", countryName);
		// Result code 2 is a literal rather than RESULT_OK, so the caller must test for 2 to read
		// the "country_name" extra.
		setResult(2, returnIntent);
		finish();
	}
}
