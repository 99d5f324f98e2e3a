/*
 * Hosts the main screen: a navigation drawer, a three-button bottom bar and a single fragment
 * container. Drawer items and bottom-bar buttons both go through showFragment. It replaces the
 * container content, records a back-stack entry named by the screen title and sets the toolbar
 * title. onBackPressed reads those entry names back to decide which bottom-bar button to highlight
 * or whether to offer the exit dialog. currentSection is the state shared by updateNavSelection,
 * the bottom-bar click handlers and onBackPressed. At startup it fetches app details when online
 * or loads cached quotes otherwise, then shows the home fragment.
 */
package com.galbebex.versiculos;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.AdsFragment;
import app.fragments.CategoriesFragment;
import app.fragments.CategoryFragment;
import app.fragments.CategoryFragment2;
import app.fragments.FavouritesFragment;
import app.fragments.HomeFragment;
import app.fragments.MyCollectionFragment;
import app.quotes.callback.AppInfoCallback;
import app.quotes.task.AppInfoTask;

import com.galbebex.ad.AdManager;
import com.galbebex.utils.AppConfig;
import com.galbebex.utils.NetworkHelper;
import com.galbebex.utils.QuoteCache;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    QuoteCache quoteDatabase;
    NavigationView navigationView;
    MenuItem loginMenuItem;
    MenuItem profileMenuItem;
    ProgressDialog progressDialog;
    NetworkHelper activityHelper;
    FragmentManager fragmentManager;
    private LinearLayout adLayout;
    /**
     * Selected bottom-bar section: 1 home, 2 categories, 3 recommended, or -1 while a drawer
     * screen is shown and the bar is hidden.
     */
    private int currentSection;

    /**
     * Stores the section and syncs the bar: -1 hides it, and 1 to 3 show it with that button
     * selected. Cases 1 and 2 reach the line after the switch, which clears the recommended
     * button. Case 3 returns right after selecting it. Any other value returns after only making
     * the bar visible, leaving the selection as it was.
     */
    private void updateNavSelection(int currentSection) {
        this.currentSection = currentSection;
        if(currentSection == -1) {
            findViewById(R.id.home_bottom_bar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.home_bottom_bar).setVisibility(View.VISIBLE);
            switch (currentSection) {
                case 1:
                    findViewById(R.id.nav_home).setSelected(true);
                    findViewById(R.id.nav_category).setSelected(false);
                    break;
                case 2:
                    findViewById(R.id.nav_home).setSelected(false);
                    findViewById(R.id.nav_category).setSelected(true);
                    break;
                case 3:
                    findViewById(R.id.nav_home).setSelected(false);
                    findViewById(R.id.nav_category).setSelected(false);
                    findViewById(R.id.nav_recommended).setSelected(true);
                    return;
                default:
                    return;
            }
            findViewById(R.id.nav_recommended).setSelected(false);
        }
    }

    /**
     * Does nothing until onCreate has looked up the login item. While AppConfig.loggedIn is true,
     * the profile item is visible and the login item turns into a logout entry; otherwise both
     * revert.
     */
    private void updateLoginMenu() {
        if (loginMenuItem != null) {
            if (AppConfig.loggedIn) {
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }

    /**
     * The three buttons live in the custom layout, so their listeners are attached to the inflated
     * view after the dialog is built. Rate and share leave the dialog open; only exit finishes the
     * activity.
     */
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null, false);
        new MaterialAlertDialogBuilder(this).setView(view).show();

        view.findViewById(R.id.rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { rateApp(); }
        });

        view.findViewById(R.id.share_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { shareApp(); }
        });

        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
    }

    /**
     * Shows the non-cancelable progress dialog while AppInfoTask runs. An errorCode of "-1" is
     * reported together with the server's message; any other code makes the quote cache refresh.
     */
    private void fetchAppDetails() {
        new AppInfoTask(new AppInfoCallback() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String verStatus, String errorCode, String msg) {
                progressDialog.dismiss();
                if (!errorCode.equals("-1")) { quoteDatabase.refresh(); }
                else { activityHelper.showError(getString(R.string.error_unauth_access), msg); }
            }
        }, activityHelper.buildRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    private void rateApp() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void shareApp() {
        String packageName = getPackageName();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // The shared text is a store link built from this app's package name; the intent is
        // started directly, without a chooser.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Get Daily Quotes With: https://play.google.com/store/apps/details?id=" + packageName);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    /**
     * Every screen switch first pops back to an entry named "root", inclusive, then replaces the
     * container. The tag doubles as the back-stack entry name and the toolbar title. It must
     * therefore match one of the string resources that onBackPressed compares against, or the
     * bottom bar is not restored correctly.
     */
    public void showFragment(Fragment fragment, String tag) {
        fragmentManager.popBackStack("root", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (!tag.equals(getString(R.string.home))) {
            ft.replace(R.id.frame_layout, fragment, tag);
            ft.addToBackStack(tag);

            // Drawer screens such as Latest or Favourites hide the bottom bar by setting the
            // section to -1. Categories and recommended keep the selection their click handler
            // already set.
            if(!tag.equals(getString(R.string.categories)) && !tag.equals(getString(R.string.recommended))) {
                updateNavSelection(-1);
            }
        } else {
            ft.addToBackStack(tag);
            ft.replace(R.id.frame_layout, fragment, tag);
        }

        ft.commit();
        getSupportActionBar().setTitle(tag);
    }

    /**
     * Fragment screens go through showFragment, while profile, uploads, settings and quote maker
     * open separate activities. My collection opens only if storage permission is already granted;
     * otherwise a permission request is made and nothing is shown. The drawer is closed and true
     * is returned for every item, so the tapped item is marked as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_latest) {
            showFragment(new CategoryFragment(), getString(R.string.latest));
        } else if (itemId == R.id.nav_topLiked) {
            showFragment(new CategoryFragment2(), getString(R.string.topliked));
        } else if (itemId == R.id.nav_fav) {
            showFragment(new FavouritesFragment(), getString(R.string.favourites));
        } else if (itemId == R.id.nav_myCollection) {
            if (checkStoragePermission()) {
                showFragment(new MyCollectionFragment(), getString(R.string.my_collection));
            }
        } else if (itemId == R.id.nav_uploads) {
            Intent i = new Intent(MainActivity.this, UploadQuotes.class);
            startActivity(i);
        } else if (itemId == R.id.nav_profile) {
            Intent i = new Intent(MainActivity.this, ProfileActivity.class);
            startActivity(i);
        } else if (itemId == R.id.nav_login) {
            // The menu is refreshed straight away here, and again in onResume after returning from
            // the login screen.
            activityHelper.openLogin();
            updateLoginMenu();
        } else if (itemId == R.id.nav_settings) {
            Intent i = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(i);
        } else if (itemId == R.id.nav_quotemaker) {
            Intent i = new Intent(MainActivity.this, MakeQuotesActivity.class);
            startActivity(i);
            AdManager.showInterstitial();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * An open drawer is closed first. With fewer than two back-stack entries there is no earlier
     * screen, so the exit dialog is offered. Otherwise the entry at count - 2 is the screen that
     * popping will reveal, and its name picks the section to restore. Example: stack [Home,
     * Latest] with section -1 maps Home to 1, highlights home and pops. Stack [Home, Categories]
     * with section 2 maps Home to 1; both are bar sections, so the exit dialog appears instead.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (fragmentManager.getBackStackEntryCount() < 2) {
                showExitDialog();
            } else {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2);
                String backstackId = entry.getName();
                // An entry without a name skips the section logic but still pops, and the toolbar
                // title is set to null.
                if(backstackId != null) {
                    int currentNavSelection = -1;
                    if (backstackId.equals(getString(R.string.home))) {
                        currentNavSelection = 1;
                    } else if (backstackId.equals(getString(R.string.categories))) {
                        currentNavSelection = 2;
                    } else if (backstackId.equals(getString(R.string.recommended))) {
                        currentNavSelection = 3;
                    }

                    // Going back from one bottom-bar section to another asks to exit instead
                    if(currentNavSelection == -1 || currentSection == -1) {
                        updateNavSelection(currentNavSelection);
                    } else {
                        showExitDialog();
                        return;
                    }
                }
                getSupportActionBar().setTitle(backstackId);
                super.onBackPressed();
            }
        }
    }

    /**
     * Setup order matters. The helpers, progress dialog and fragment manager must exist before
     * fetchAppDetails or showFragment use them. The menu items must be looked up before
     * updateLoginMenu runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The confirm callback finishes the activity; cancel only closes the dialog.
        ExitHelper.show(this, new ExitHelper.Callback() {
            public void onConfirm() { finish(); }
            public void onCancel() {
            }
        });
        quoteDatabase = new QuoteCache(this);
        activityHelper = new NetworkHelper(this);
        activityHelper.styleWindow(getWindow());
        activityHelper.setupWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        fragmentManager = getSupportFragmentManager();
        adLayout = (LinearLayout) findViewById(R.id.ll_adView);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The default drawer indicator is turned off, so a custom icon and an explicit click
        // listener open the drawer.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            public void onClick(View v) { drawerLayout.openDrawer(GravityCompat.START); }
        });

        toggle.setHomeAsUpIndicator(R.mipmap.ic_nav);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();
        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);

        // Starting at section 1 makes a first tap on home do nothing, since the home fragment is
        // shown further down.
        currentSection = 1;

        findViewById(R.id.nav_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button that is already selected is ignored, so the same section is
                // not pushed twice in a row.
                if(currentSection != 1) {
                    updateNavSelection(1);
                    HomeFragment fragment = new HomeFragment();
                    showFragment(fragment, getString(R.string.home));
                }
            }
        });

        findViewById(R.id.nav_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentSection != 2) {
                    updateNavSelection(2);
                    CategoriesFragment fragment = new CategoriesFragment();
                    showFragment(fragment, getString(R.string.categories));
                }
            }
        });

        findViewById(R.id.nav_recommended).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentSection != 3) {
                    updateNavSelection(3);
                    AdsFragment fragment = new AdsFragment();
                    showFragment(fragment, getString(R.string.recommended));
                }
            }
        });

        updateLoginMenu();

        // Any exception from the network check, the task launch or the cache load is printed and
        // ignored, so the home screen is still shown.
        try {
            if(activityHelper.isNetworkAvailable()) {
                fetchAppDetails();
            } else {
                quoteDatabase.loadFromCache();
                Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // showFragment with the home tag leaves the bottom bar alone, so the home button is
        // selected explicitly afterwards.
        showFragment(new HomeFragment(), getString(R.string.home));
        navigationView.setCheckedItem(R.id.nav_home);
        updateNavSelection(1);
        checkStoragePermission();
    }

    /**
     * 102 is the request code used by checkStoragePermission. An empty result array counts as
     * PERMISSION_DENIED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) {
            int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;

            // Only a denial is reported. Nothing reopens My collection after a grant, so the user
            // has to tap it again.
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the login item on every return to this screen, for example after the login or
        // profile activity closes.
        updateLoginMenu();
        super.onResume();
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted, and also on API levels below 23, where
     * there are no runtime requests. On 23 and above, a missing grant triggers a request with code
     * 102 and returns false.
     */
    public Boolean checkStoragePermission() {
        boolean granted = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                                    == PackageManager.PERMISSION_GRANTED;
        if ((!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 102);
            return false;
        } else { return true; }
    }

}
