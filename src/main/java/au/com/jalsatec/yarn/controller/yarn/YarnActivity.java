/*
 * Builds the main screen and routes everything shown in it. onCreate applies the stored theme
 * before inflating, wires the drawer toggle, navigation list and search box, and registers
 * onShownFragmentChanged on the back stack. Drawer rows and searches then go through showFeed,
 * showRoot or the search transaction, and each fragment change re-points the app bar's offset
 * listener and the drawer's selected row. The purchase query and startPurchase write prefShowAds
 * and invalidate the menu, while onResume recreates the activity when the theme or view style no
 * longer matches the one it was built with.
 */
package au.com.jalsatec.yarn.controller.yarn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.controller.about.AboutActivity;
import au.com.jalsatec.yarn.controller.article.ArticleFragment;
import au.com.jalsatec.yarn.controller.posts.PostsFragment;
import au.com.jalsatec.yarn.controller.search.SearchFragment;
import au.com.jalsatec.yarn.controller.settings.SettingsActivity;
import au.com.jalsatec.yarn.controller.submit.SubmitFragment;
import au.com.jalsatec.yarn.model.PostType;
import au.com.jalsatec.yarn.util.AppBarOffsetRetriever;
import au.com.jalsatec.yarn.util.FragmentHelper;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;
import au.com.jalsatec.yarn.util.hn.LoginTask;

import billing.BillingStandIn;

import butterknife.ButterKnife;

import com.linearlistview.LinearListView;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;
import com.nhaarman.listviewanimations.util.AbsListViewWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: an app bar with the search box, the navigation drawer with the accounts, and
 * the fragment shown in main_content (and right_fragment_pane in two panes).
 */
public class YarnActivity extends AppCompatActivity {

    /**
     * Product id given to both the purchase query in onCreate and startPurchase, so both answer
     * about the same upgrade.
     */
    private static final String PRO_PRODUCT = "pro";
    /**
     * Preference key under which past queries are stored as one string joined by newlines, newest
     * first.
     */
    private static final String KEY_SEARCHES = "prefSearches";

    private SharedPreferencesManager preferences;
    private DrawerLayout drawerLayout;
    private AppBarLayout appBarLayout;
    private AutoCompleteTextView searchBox;
    private NavigationAdapter navigationAdapter;
    /**
     * This same list instance is handed to the suggestion adapter in setUpSearch and reordered by
     * search.
     */
    private final List<String> searches = new ArrayList<>();
    /**
     * The fragment currently registered with the app bar, or null; onShownFragmentChanged keeps at
     * most one registered at a time.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    /**
     * Theme and view style, as joined by currentSettings, that were in effect when this instance
     * applied its theme; onResume compares against it.
     */
    private String appliedSettings;
    /**
     * Starts true and turns false only when the purchase query answers; read by isLoading.
     */
    private boolean loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = SharedPreferencesManager.getInstance(this);
        // setTheme has to run before super.onCreate and setContentView so the inflated views pick
        // it up. The match ignores case, and any other value, including the empty default, keeps
        // the theme the activity was declared with.
        String theme = preferences.getString(getResources().getString(R.string.theme_key));
        if (theme.equalsIgnoreCase("night")) {
            setTheme(R.style.NightTheme);
        } else if (theme.equalsIgnoreCase("amoled")) {
            setTheme(R.style.AmoledTheme);
        }
        appliedSettings = currentSettings();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yarn);

        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout = ButterKnife.findById(this, R.id.app_bar);
        drawerLayout = ButterKnife.findById(this, R.id.drawer_layout);
        // The two zero arguments are the open and close description string ids. Invalidating the
        // menu on each open and close makes onPrepareOptionsMenu run again and hide or show the
        // screen actions.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        setUpNavigation();
        setUpSearch();
        getSupportFragmentManager().addOnBackStackChangedListener(this::onShownFragmentChanged);
        // A fragment restored with the activity follows the app bar too.
        onShownFragmentChanged();

        // The app stays free until the store says the upgrade was bought.
        preferences.putBoolean("prefShowAds", true);
        // Until this callback runs, the ads flag and loading both stay true; a paid answer turns
        // the ads off, e.g. paid true stores false.
        BillingStandIn.queryPurchase(PRO_PRODUCT, paid -> {
            preferences.putBoolean("prefShowAds", !paid);
            loading = false;
            supportInvalidateOptionsMenu();
        });

        // Only on a fresh start: after recreation the fragment manager restores the shown
        // fragments itself, and replacing here would discard that state.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A plain-text share from another app opens the submit screen prefilled, its subject
            // as the title and its text as the content; any other launch shows the home feed.
            if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
                Bundle args = new Bundle();
                args.putString("title", intent.getStringExtra(Intent.EXTRA_SUBJECT));
                args.putString("content", intent.getStringExtra(Intent.EXTRA_TEXT));
                showRoot(SubmitFragment.class, args);
            } else {
                showFeed(PostType.HOME);
            }
        }

        // The flag is cleared before the bar is shown, so the rate prompt appears at most once for
        // each time the flag is set.
        if (preferences.getBoolean("prefShowSnackbar")) {
            preferences.putBoolean("prefShowSnackbar", false);
            Snackbar.make(ButterKnife.findById(this, R.id.main_content), R.string.rate_prompt, Snackbar.LENGTH_LONG)
                    .setAction(R.string.rate_action, v -> startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName()))))
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A theme or view style chosen in the settings shows once the screen is built again.
        if (!appliedSettings.equals(currentSettings())) {
            recreate();
        }
    }

    /**
     * Joins the theme and view style with a slash into one string, so a single equals compares
     * both.
     */
    private String currentSettings() {
        return preferences.getString(getResources().getString(R.string.theme_key)) + "/"
                + preferences.getString(getResources().getString(R.string.view_style_key));
    }

    private void setUpNavigation() {
        ListView navigationList = ButterKnife.findById(this, R.id.navigation_list);
        // Taps in the account list go to onUserClick; the drawer menu resource supplies the
        // remaining rows.
        navigationAdapter = new NavigationAdapter(this, this::onUserClick);
        navigationAdapter.loadMenu(R.menu.menu_navigation);
        navigationAdapter.setListViewWrapper(new AbsListViewWrapper(navigationList));
        // A tap on a row toggles it: the header opens the account list, an item is chosen.
        navigationAdapter.setExpandCollapseListener(new ExpandableListItemAdapter.ExpandCollapseListener() {
            @Override
            public void onItemExpanded(int position) {
                // Expanding and collapsing both count as a tap, so every tap reaches
                // onNavigationClick whichever way the row toggles.
                onNavigationClick(position);
            }

            @Override
            public void onItemCollapsed(int position) {
                onNavigationClick(position);
            }
        });
        navigationList.setAdapter(navigationAdapter);
    }

    private void onNavigationClick(int position) {
        // Position 0 is the header, which only opens or closes the account list.
        if (position == 0) {
            return;
        }
        // Menu items sit one row below the header, e.g. row 3 is menu item 2; in the feed case
        // that index is also the PostType value, so row 3 shows feed 2.
        int index = position - 1;
        switch (navigationAdapter.getItem(index).getItemId()) {
            // Submit becomes the selected row; settings and about open their own activities and
            // leave the selection as it was.
            case R.id.navigation_submit:
                markSelected(index);
                showRoot(SubmitFragment.class, null);
                break;
            case R.id.navigation_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.navigation_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                // The feeds come first in the menu, in the order of PostType.
                showFeed(index);
                break;
        }
        // Every row except the header closes the drawer, including those that start another
        // activity.
        drawerLayout.closeDrawers();
    }

    private void markSelected(int index) {
        // The adapter is told to redraw so the highlighted row follows the new selection.
        navigationAdapter.setSelectedPosition(index);
        navigationAdapter.notifyDataSetChanged();
    }

    private void showFeed(int postType) {
        // One number serves as both the drawer row and the fragment's postType argument, which
        // holds only while the feeds occupy the first menu positions in PostType order.
        markSelected(postType);
        Bundle args = new Bundle();
        args.putInt("postType", postType);
        showRoot(PostsFragment.class, args);
    }

    /**
     * Clears the back stack and shows the fragment as the first screen.
     */
    private void showRoot(Class fragmentClass, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping synchronously and inclusively removes every back stack entry before the replace,
        // and the replace itself is not added to the back stack, so the new fragment becomes the
        // root and back from it falls to the activity's default handling.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.main_content, Fragment.instantiate(this, fragmentClass.getCanonicalName(), args))
                .commit();
    }

    /**
     * Rows of the account list: the accounts, then Logout when there are any, then Add Account.
     */
    private void onUserClick(LinearListView parent, View view, int position, long id) {
        // With accounts a and b the rows are 0 and 1 to switch, 2 to log out and 3 to add; with no
        // accounts row 0 falls through to the login dialog. Switching and logging out change only
        // the current username, and the accounts stay stored.
        List<String> users = preferences.getUsers();
        if (position < users.size()) {
            preferences.setUsername(users.get(position));
        } else if (position == users.size() && !users.isEmpty()) {
            preferences.setUsername(null);
        } else {
            showLoginDialog();
        }
        // Redraws the drawer rows after the change; the login path redraws again when its task
        // answers.
        navigationAdapter.notifyDataSetChanged();
    }

    private void showLoginDialog() {
        // Inflated without a parent, since the dialog supplies its own frame.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_login, null);
        EditText username = ButterKnife.findById(dialogView, R.id.login_username);
        EditText password = ButterKnife.findById(dialogView, R.id.login_password);
        // The username is trimmed and the password passed as typed; the drawer is redrawn with
        // whatever result LoginTask reports, and cancel just closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.login_title)
                .setView(dialogView)
                .setPositiveButton("Login", (dialog, which) ->
                        new LoginTask(this, username.getText().toString().trim(), password.getText().toString(),
                                result -> navigationAdapter.notifyDataSetChanged()).execute())
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void setUpSearch() {
        String saved = preferences.getString(KEY_SEARCHES);
        // Splitting an empty string would give one empty entry, so nothing is loaded when no
        // searches were stored.
        if (!TextUtils.isEmpty(saved)) {
            searches.addAll(Arrays.asList(saved.split("\n")));
        }
        searchBox = ButterKnife.findById(this, R.id.search_box);
        searchBox.setAdapter(new SearchSuggestionAdapter(this, searches));
        // A picked suggestion is searched at once, using the text in the box rather than the
        // adapter item.
        searchBox.setOnItemClickListener((parent, view, position, id) -> search(searchBox.getText().toString()));
        searchBox.setOnEditorActionListener(this::onSearchAction);
    }

    private boolean onSearchAction(TextView view, int actionId, KeyEvent event) {
        // An IME search action arrives with a null event, a hardware Enter with a key event;
        // returning true only for these consumes them and leaves other actions to the default
        // handling.
        boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        if (search) {
            search(view.getText().toString());
        }
        return search;
    }

    private void search(String query) {
        // Surrounding spaces are dropped, and a blank query does nothing.
        query = query.trim();
        if (query.isEmpty()) {
            return;
        }
        // Earlier queries are kept newest first and offered as suggestions.
        searches.remove(query);
        searches.add(0, query);
        preferences.putString(KEY_SEARCHES, TextUtils.join("\n", searches));
        // Closing the dropdown and dropping focus keep the suggestion list from staying open over
        // the results.
        searchBox.dismissDropDown();
        searchBox.clearFocus();
        Bundle args = new Bundle();
        args.putString("searchQuery", query);
        if (getResources().getBoolean(R.bool.multi_pane)) {
            // In two panes the results are the list on the left, over the feed that back returns to.
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Hiding instead of replacing keeps the feed's fragment and its state; the back stack
            // entry lets back remove the results and show the feed again.
            fragmentManager.beginTransaction()
                    .hide(fragmentManager.findFragmentById(R.id.main_content))
                    .add(R.id.main_content, Fragment.instantiate(this, SearchFragment.class.getCanonicalName(), args))
                    .addToBackStack(null)
                    .commit();
        } else {
            FragmentHelper.showFragment(this, SearchFragment.class, args);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Restored fragments attach before the layout exists; onCreate registers them.
        if (appBarLayout != null && fragment.getId() == R.id.main_content) {
            onShownFragmentChanged(fragment);
        }
    }

    private void onShownFragmentChanged() {
        // Reads whatever now sits in main_content, which lets this serve both as the back stack
        // listener and as the first check in onCreate.
        onShownFragmentChanged(getSupportFragmentManager().findFragmentById(R.id.main_content));
    }

    /**
     * Only the fragment in main_content follows the app bar, which takes back that fragment's
     * offset when it shows again. A feed shown there is marked in the drawer.
     */
    private void onShownFragmentChanged(Fragment fragment) {
        if (fragment instanceof PostsFragment) {
            // Keeps the drawer highlight on the feed actually shown, e.g. when back returns from a
            // search to feed 2, the row for feed 2 is selected again.
            markSelected(((PostsFragment) fragment).getPostType());
        }
        // The previous fragment's listener is dropped first, so a fragment no longer shown stops
        // receiving offsets.
        if (offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
            offsetListener = null;
        }
        if (fragment instanceof AppBarOffsetRetriever) {
            // The behaviour comes from the app bar's coordinator layout params and may be null, in
            // which case the stored offset is not restored.
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)
                    ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
            if (behavior != null) {
                behavior.setTopAndBottomOffset(((AppBarOffsetRetriever) fragment).getAppBarOffset());
            }
        }
        // In two panes the lists keep their place below the app bar and follow no offset.
        if (fragment instanceof AppBarLayout.OnOffsetChangedListener && !getResources().getBoolean(R.bool.multi_pane)) {
            offsetListener = (AppBarLayout.OnOffsetChangedListener) fragment;
            appBarLayout.addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The open drawer shows no screen actions; the fragments leave the menu alone meanwhile.
        for (int i = 0; i < menu.size(); i++) {
            // Every item follows the drawer: hidden while it is open, visible again once it closes
            // and the menu is invalidated.
            menu.getItem(i).setVisible(!isMenuOverridden());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // In two panes the article sits in the right pane, in one pane in main_content.
        int pane = getResources().getBoolean(R.bool.multi_pane) ? R.id.right_fragment_pane : R.id.main_content;
        Fragment fragment = getSupportFragmentManager().findFragmentById(pane);
        // An article that can go back within itself consumes back first; only then does back close
        // an open drawer, and with the drawer closed the default handling pops the back stack or
        // leaves.
        if (fragment instanceof ArticleFragment && ((ArticleFragment) fragment).navigateBack()) {
            return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True while the activity shows its own menu, that is while the drawer is open.
     */
    public boolean isMenuOverridden() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * True until the store has answered whether the upgrade was bought.
     */
    public boolean isLoading() {
        return loading;
    }

    public void startPurchase() {
        // Updates the ads flag, tells the user the outcome and invalidates the menu so it reflects
        // the new state; loading is not touched here, since it is cleared only by the query in
        // onCreate.
        BillingStandIn.purchase(PRO_PRODUCT, paid -> {
            preferences.putBoolean("prefShowAds", !paid);
            Toast.makeText(this, paid ? "Upgraded to Pro" : "Purchase not completed, still the free version",
                    Toast.LENGTH_SHORT).show();
            supportInvalidateOptionsMenu();
        });
    }
}
