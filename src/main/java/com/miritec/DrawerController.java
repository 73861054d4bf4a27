package com.miritec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.shared.ui.MainMapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The older screens' navigation drawer. It wraps the screen's layout in a {@link DrawerLayout}
 * whose start drawer lists the {@link DrawerItem} entries (plus the entries a screen adds); tapping
 * one opens the main screen on that entry. It also sets the screen's title and its home (up)
 * button: with a drawer toggle the home button opens the drawer, otherwise it goes back to the
 * screen given by {@link #setParentActivity(Class)}.
 */
public class DrawerController {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final ListView drawerList;
    private final ArrayAdapter<String> adapter;
    private final List<String> extraItems = new ArrayList<>();
    private int selectedPosition;
    private ActionBarDrawerToggle drawerToggle;
    private Class<? extends Activity> parentActivity;
    private Bundle parentExtras;
    private Circle circle;

    public DrawerController(Activity activity, int selectedPosition, int layoutId) {
        this.activity = activity;
        this.selectedPosition = selectedPosition;
        LayoutInflater inflater = LayoutInflater.from(activity);
        drawerLayout = new DrawerLayout(activity);
        View content = inflater.inflate(layoutId, drawerLayout, false);
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));
        drawerList = new ListView(activity);
        drawerList.setBackgroundColor(0xFFFFFFFF);
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        DrawerLayout.LayoutParams listParams = new DrawerLayout.LayoutParams(
                activity.getResources().getDisplayMetrics().widthPixels * 3 / 4,
                DrawerLayout.LayoutParams.MATCH_PARENT, GravityCompat.START);
        drawerLayout.addView(drawerList, listParams);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(position);
            }
        });
        activity.setContentView(drawerLayout);
        refresh();
    }

    private void openItem(int position) {
        drawerLayout.closeDrawer(drawerList);
        if (getItem(position) == null) {
            return;
        }
        selectedPosition = position;
        drawerList.setItemChecked(position, true);
        Intent intent = new Intent(activity, MainMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.miritec.push.DRAWER_SELECTION", position);
        activity.startActivity(intent);
    }

    /**
     * Lists the drawer entries again (their titles, the screen's own entries and the selection).
     */
    public void refresh() {
        adapter.clear();
        for (DrawerItem item : DrawerItem.values()) {
            adapter.add(activity.getString(item.titleId));
        }
        for (String title : extraItems) {
            adapter.add(title);
        }
        adapter.notifyDataSetChanged();
        if (selectedPosition >= 0 && selectedPosition < adapter.getCount()) {
            drawerList.setItemChecked(selectedPosition, true);
        }
    }

    /**
     * The drawer entry at the given position, or null past the fixed entries.
     */
    public DrawerItem getItem(int position) {
        DrawerItem[] items = DrawerItem.values();
        return position >= 0 && position < items.length ? items[position] : null;
    }

    /**
     * Adds an entry with the given title below the fixed ones, selects it, and returns its position.
     */
    public int addItem(int titleId) {
        extraItems.add(activity.getString(titleId));
        selectedPosition = DrawerItem.values().length + extraItems.size() - 1;
        refresh();
        return selectedPosition;
    }

    /**
     * Same as {@link #addItem(int)}, for a screen that heads a section.
     */
    public int addSection(int titleId) {
        return addItem(titleId);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void setDrawerToggle(ActionBarDrawerToggle toggle) {
        drawerToggle = toggle;
        drawerLayout.setDrawerListener(toggle);
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            drawerLayout.openDrawer(drawerList);
        }
    }

    /**
     * Sets the screen's title from the string resource, formatted with the given arguments, and
     * returns it.
     */
    public String setTitle(int titleId, Object... args) {
        String title = args.length == 0 ? activity.getString(titleId) : activity.getString(titleId, args);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
        return title;
    }

    /**
     * Titles the screen and makes its home button open the drawer; returns the toggle.
     */
    public ActionBarDrawerToggle setupActionBar(int titleId) {
        return setupDrawerToggle(titleId);
    }

    public ActionBarDrawerToggle setupDrawerToggle(int titleId, Object... args) {
        setTitle(titleId, args);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        setDrawerToggle(toggle);
        toggle.syncState();
        return toggle;
    }

    /**
     * The screen the home button returns to.
     */
    public void setParentActivity(Class<? extends Activity> parent) {
        setTarget(parent, null);
    }

    public void setUpActivity(Class<? extends Activity> parent) {
        setTarget(parent, null);
    }

    /**
     * The screen the home button returns to, started with the given extras.
     */
    public void setTarget(Class<? extends Activity> parent, Bundle extras) {
        parentActivity = parent;
        parentExtras = extras;
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * The circle whose screens the drawer leads to; the list is shown again.
     */
    public void setCircle(Circle circle) {
        this.circle = circle;
        refresh();
    }

    public void onResume() {
        refresh();
    }

    public void onPause() {
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Handles the home button: toggles the drawer, or returns to the parent screen. Returns whether
     * the item was handled.
     */
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId != android.R.id.home) {
            return false;
        }
        if (drawerToggle != null || parentActivity == null) {
            toggleDrawer();
            return true;
        }
        Intent intent = new Intent(activity, parentActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (parentExtras != null) {
            intent.putExtras(parentExtras);
        }
        activity.startActivity(intent);
        activity.finish();
        return true;
    }

    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        return onOptionsItemSelected(item.getItemId());
    }

    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(item.getItemId());
    }

    public boolean handleOptionsItem(com.actionbarsherlock.view.MenuItem item) {
        return onOptionsItemSelected(item.getItemId());
    }

    public boolean handleOptionsItem(android.view.MenuItem item) {
        return onOptionsItemSelected(item.getItemId());
    }

    public boolean handleMenuItem(com.actionbarsherlock.view.MenuItem item) {
        return onOptionsItemSelected(item.getItemId());
    }

    public boolean handleMenuItem(android.view.MenuItem item) {
        return onOptionsItemSelected(item.getItemId());
    }

    private ActionBar getActionBar() {
        if (activity instanceof SherlockFragmentActivity) {
            return ((SherlockFragmentActivity) activity).getSupportActionBar();
        }
        return activity instanceof SherlockPreferenceActivity
                ? ((SherlockPreferenceActivity) activity).getSupportActionBar() : null;
    }
}
