package app.tabs;

import com.google.android.material.tabs.TabLayout;

import app.controls.YtControlsMenu;
import app.scope.ConnectionState;

/**
 * YT / FFT tabs of the controls panel (shown while both views are on screen). Tab 1 switches the
 * panel to the FFT controls (ConnectionState mode 2), tab 0 back to the scope controls (mode 0).
 * The change is posted on the ConnectionState, whose listener refreshes the panel.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final YtControlsMenu menu;

    public TabSelectionListener(YtControlsMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        ConnectionState state = menu.scope.device;
        int mode = tab.getPosition() == 1 ? 2 : 0;
        // YtControlsMenu.update selects the tab that matches the mode, so an unchanged mode posts
        // nothing.
        if (state.getMode() != mode) {
            synchronized (state) {
                state.mode = mode;
            }
            state.post(0, state);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
