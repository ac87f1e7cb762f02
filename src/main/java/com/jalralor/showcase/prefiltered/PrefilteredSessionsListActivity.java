/*
 * Shows a session list screen hosted in a fragment, opened by one of two static launchers that
 * each put a different extra on the intent. onCreate themes the status bar and toolbar, picks the
 * toolbar title from whichever extra arrived, and places a new list fragment into the container
 * with a fixed numeric argument. The prefilter launcher sends its configuration as a Gson JSON
 * string, and the nested configuration class turns that string back into an object, so its field
 * names define the JSON shape.
 */
package com.jalralor.showcase.prefiltered;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.session.v6SessionListFragment;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PrefilteredSessionsListActivity extends AppCompatActivity {
  /**
   * Intent extra keys; onCreate tests the prefilter key first, so an intent carrying both extras
   * gets the prefilter title.
   */
  public static final String EXTRA_PRE_FILTERED_SESSION_CONFIGURATION = "EXTRA_PRE_FILTERED_SESSION_CONFIGURATION";
  public static final String EARNED_CE_CREDITS_EXTRA = "EARNED_CE_CREDITS_EXTRA";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pre_filter_sessions_list);
    StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());

    Toolbar tb = findViewById(R.id.toolbar);
    setSupportActionBar(tb);

    Theme theme = Theme.getInstance(getApplicationContext());

    ToolBarUtilsKt.setToolBarBackground(tb, theme);
    // Shows the Up arrow; its clicks arrive as android.R.id.home in onOptionsItemSelected.
    ToolBarUtilsKt.displayUpButton(getSupportActionBar(), true, getApplicationContext(), theme);

    Intent receivedIntent = getIntent();

    FragmentContainerView fragmentContainerView = findViewById(R.id.fragment_container_view);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    Fragment fragment = new v6SessionListFragment();

    Bundle b = new Bundle();
    b.putInt("NET_CODE", 11);

    // With neither extra present the toolbar keeps its default title.
    if(receivedIntent.hasExtra(EXTRA_PRE_FILTERED_SESSION_CONFIGURATION)) {
      String preFiltersJson = receivedIntent.getStringExtra(EXTRA_PRE_FILTERED_SESSION_CONFIGURATION);
      // The string is the JSON written by startPrefilteredSessionsListActivity; here the decoded
      // object supplies the toolbar title.
      PreFilteredSessionConfiguration preFilteredSessionConfiguration = PreFilteredSessionConfiguration.fromIntentToObject(preFiltersJson);
      getSupportActionBar().setTitle("Prefiltered: "+preFilteredSessionConfiguration.getTitle());
    } else if(receivedIntent.hasExtra(EARNED_CE_CREDITS_EXTRA)) {
      getSupportActionBar().setTitle("My Credits");
    }

    // Arguments are attached before the transaction commits, so the fragment has them when it is
    // created.
    fragment.setArguments(b);
    fragmentTransaction.replace(fragmentContainerView.getId(), fragment);
    fragmentTransaction.commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == android.R.id.home) {
      // Up behaves like Back and closes this screen; super is still called and its result
      // returned.
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  public static void startPrefilteredSessionsListActivity(Activity activity, PreFilteredSessionConfiguration preFilteredSessionConfiguration) {
    Intent intent = new Intent(activity, PrefilteredSessionsListActivity.class);
    Gson gson = new Gson();
    // Gson writes the configuration's private fields by name, so renaming one changes the JSON
    // that fromIntentToObject expects.
    String preFiltersJson = gson.toJson(preFilteredSessionConfiguration);

    intent.putExtra(EXTRA_PRE_FILTERED_SESSION_CONFIGURATION, preFiltersJson);

    activity.startActivity(intent);
  }

  public static void startActivityWithEarnedCeCreditKeys(Activity activity, ArrayList<String> earnedCeCreditsSessionKeys) {
    Intent intent = new Intent(activity, PrefilteredSessionsListActivity.class);

    // The session keys travel as a string list extra; onCreate only checks that this extra exists,
    // to set the title.
    intent.putStringArrayListExtra(EARNED_CE_CREDITS_EXTRA, earnedCeCreditsSessionKeys);

    activity.startActivity(intent);
  }

  /**
   * Settings for a prefiltered list: the title and visibility setters return this so calls can
   * chain, while setFiltersKey returns nothing and ends a chain. When Gson decodes one, the
   * implicit no-arg constructor runs first, so any field missing from the JSON keeps the initial
   * value written here.
   */
  public static class PreFilteredSessionConfiguration {
    private ArrayList<String> filtersKey = new ArrayList<>();
    private String title = "";

    private boolean displayDaySelect = false;
    private boolean displayFilteringIcon = false;
    private boolean displaySearchBar = false;

    public static PreFilteredSessionConfiguration fromIntentToObject(String intentJson) {
      Gson gson = new Gson();
      return gson.fromJson(intentJson, PreFilteredSessionConfiguration.class);
    }

    public PreFilteredSessionConfiguration setDaySelectorVisible(boolean displayDaySelect) {
      this.displayDaySelect = displayDaySelect;
      return this;
    }

    public PreFilteredSessionConfiguration setFilteringVisible(boolean filteringVisible) {
      this.displayFilteringIcon = filteringVisible;
      return this;
    }

    public PreFilteredSessionConfiguration setSearchBarVisible(boolean searchBarVisible) {
      this.displaySearchBar = searchBarVisible;
      return this;
    }

    public PreFilteredSessionConfiguration setTitle(String title) {
      this.title = title;
      return this;
    }

    public String getTitle() {
      return title;
    }

    public void setFiltersKey(ArrayList<String> filtersKey) {
      this.filtersKey = filtersKey;
    }

    /**
     * Replaces any earlier keys with a one-element list holding key.
     */
    public void setFiltersKey(String key) {
      ArrayList<String> list = new ArrayList<>();
      list.add(key);
      setFiltersKey(list);
    }

    public ArrayList<String> getFiltersKey() {
      return filtersKey;
    }

    public boolean isDisplayDaySelect() {
      return displayDaySelect;
    }

    public boolean isDisplaySearchBar() {
      return displaySearchBar;
    }

    public boolean isDisplayFilteringIcon() {
      return displayFilteringIcon;
    }
  }
}
