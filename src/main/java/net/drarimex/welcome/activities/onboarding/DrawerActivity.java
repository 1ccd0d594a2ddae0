/*
 * Base activity that receives both navigation-drawer item selections and drawer movement events;
 * subclasses supply handleMenuItem, which gets every non-null selected item, while the open,
 * close, slide and state callbacks do nothing.
 */
package net.drarimex.welcome.activities.onboarding;

import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class DrawerActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {
    protected abstract void handleMenuItem(final MenuItem menuItem);

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menuItem != null) {
            this.handleMenuItem(menuItem);
        }
        // Returning true tells the NavigationView to show the item as selected, even when it was
        // null and nothing was handled.
        return true;
    }

    @Override
    public void onDrawerSlide(final View view, final float slideOffset) {
    }

    @Override
    public void onDrawerClosed(final View view) {
    }

    @Override
    public void onDrawerOpened(final View view) {
    }
}
