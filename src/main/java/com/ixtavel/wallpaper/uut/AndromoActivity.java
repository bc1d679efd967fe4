/*
 * Runs each subclass screen's onCreate in a fixed order: first the subclass's own content view,
 * then the toolbar as support action bar. The up arrow shows only when the app theme string is
 * "material". The same theme test gates the home item, which starts the first class named in
 * activity_000_classes with CLEAR_TOP. When that name does not load, the item falls back to the
 * superclass.
 */
package com.ixtavel.wallpaper.uut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the screen's content view, its toolbar and up navigation to the
 * parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Compares a theme name with the app_theme string resource; it holds no state, so a fresh
     * instance per call is enough.
     */
    public static class ThemeChecker {

        public boolean isTheme(Context context, String themeName) {
            return themeName.equals(context.getString(R.string.app_theme));
        }

    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /** The screens that up navigation goes to: the app's top screen. */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected abstract boolean isDetailActivity();

    /**
     * Under any theme other than material the up arrow stays hidden and home clicks go to the
     * superclass.
     */
    protected boolean isParentReachable() {
        return new ThemeChecker().isTheme(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before the toolbar lookup, because findViewById searches the layout the
        // subclass sets here; an earlier lookup would find no toolbar.
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            try {
                // Class.forName throws ClassNotFoundException for a name that does not load, and
                // the catch then lets the superclass handle the item.
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                // With CLEAR_TOP, an instance of the parent already in the task comes forward and
                // the screens above it finish, instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityStarter.start(this, intent);
                return true;
            } catch (ClassNotFoundException e) {
            }
        }
        return super.onOptionsItemSelected(item);

    }

    protected void setToolbarTitle(int titleId) {

        setTitle(titleId);

    }

}
