/*
 * Provides a Quick Settings tile that shows and toggles the system dark mode. onStartListening
 * reads the night bits of the current configuration to set the tile's state, label and icon, along
 * with the toogle field. onClick uses toogle to pick the opposite mode, applies it through
 * UiModeManager and updates the tile.
 */
package com.valdarex.quicksettingsnightmode;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public class Tiles extends TileService {
    private final int STATE_ON = 1;
    private final int STATE_OFF = 0;
    /**
     * 1 means the next click turns dark mode on, 0 means it turns it off; starts at 1 until
     * onStartListening reads the configuration.
     */
    private int toogle = 1;


    @Override
    public void onStartListening() {
        super.onStartListening();
        final Tile tile = getQsTile();

        final int darkModeStatus = getApplicationContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;

        // An undefined night mode matches neither branch, leaving the tile and toogle as they
        // were.
        if (darkModeStatus == Configuration.UI_MODE_NIGHT_YES) {
            tile.setState(Tile.STATE_ACTIVE);
            toogle = 0;
            getQsTile().setLabel("Dark Mode: ON");
            Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.black);
            getQsTile().setIcon(icon);
            getQsTile().updateTile();
            tile.updateTile();
        } else if (darkModeStatus == Configuration.UI_MODE_NIGHT_NO) {
            tile.setState(Tile.STATE_INACTIVE);
            toogle = 1;
            getQsTile().setLabel("Dark Mode: OFF");
            Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.white);
            getQsTile().setIcon(icon);
            getQsTile().updateTile();
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        super.onClick();
        final UiModeManager uiManager = (UiModeManager) getApplicationContext().getSystemService(UI_MODE_SERVICE);
        Icon icon;

        // Decides from toogle, not from the configuration, so it relies on onStartListening having
        // synced it first.
        if (toogle == 1) {
            icon = Icon.createWithResource(getApplicationContext(), R.drawable.black);
            getQsTile().setLabel("Dark Mode: ON");
            toogle = 0;
            uiManager.setNightMode(UiModeManager.MODE_NIGHT_YES);

            getQsTile().setState(Tile.STATE_ACTIVE);

        } else {
            icon = Icon.createWithResource(getApplicationContext(), R.drawable.white);
            getQsTile().setLabel("Dark Mode: OFF");
            toogle = 1;

            uiManager.setNightMode(UiModeManager.MODE_NIGHT_NO);

            getQsTile().setState(Tile.STATE_INACTIVE);

        }
        getQsTile().setIcon(icon);
        getQsTile().updateTile();
    }


}
