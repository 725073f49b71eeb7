/*
 * Shows a search screen hosting one ListFragment in search mode. onCreate applies the dark theme
 * before the base onCreate and reads an optional customURL from the launching intent. It then sets
 * up the action bar and places the fragment in the layout's placeholder, with sharing and adding
 * to the list both enabled.
 */
package org.fenvotra.jewishtv.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.fragments.ListFragment;

public class SearchActivity extends BaseActivity {

    String customURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            setTheme(R.style.AppTheme_Dark);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // getExtras is non-null when launched from NavigatorActivity.openSearch, which always puts
        // customURL, possibly as null.
        customURL = getIntent().getExtras().getString("customURL", null);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle("Search");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", ListFragment.ListMode.Search);
        bundle.putBoolean("allowSharing", true);
        bundle.putBoolean("allowAddingToMyList", true);

        if(customURL != null)
            bundle.putString("customURL", customURL);

        ListFragment fragment = new ListFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace runs on every onCreate, so after recreation a new fragment takes the place of
        // any the manager restored.
        transaction.replace(R.id.placeholder, fragment);
        transaction.commit();
    }

}
