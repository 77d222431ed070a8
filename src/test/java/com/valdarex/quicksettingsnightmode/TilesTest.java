/*
 * Checks the Tiles quick settings tile under a night and a day configuration. onStartListening
 * shows the tile matching the current mode, and each onClick flips the system night mode through
 * UiModeManager and relabels the tile: active with the black icon for on, inactive with the white
 * icon for off.
 */
package com.valdarex.quicksettingsnightmode;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TilesTest {

    /**
     * Compares the label, the state and the icon's resource id.
     */
    private static void assertTile(Tile tile, String label, int state, int icon) {
        assertEquals(label, tile.getLabel());
        assertEquals(state, tile.getState());
        assertEquals(icon, tile.getIcon().getResId());
    }

    @Test
    @Config(qualifiers = "night")
    public void nightTileShowsOnAndTogglesOff() {
        // Created directly, so the test calls the tile callbacks in place of the system.
        Tiles tiles = Robolectric.buildService(Tiles.class).create().get();
        UiModeManager uiModeManager = RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class);

        tiles.onStartListening();
        assertTile(tiles.getQsTile(), "Dark Mode: ON", Tile.STATE_ACTIVE, R.drawable.black);
        tiles.onClick();
        assertEquals(UiModeManager.MODE_NIGHT_NO, uiModeManager.getNightMode());
        assertTile(tiles.getQsTile(), "Dark Mode: OFF", Tile.STATE_INACTIVE, R.drawable.white);
        tiles.onClick();
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiModeManager.getNightMode());
        assertTile(tiles.getQsTile(), "Dark Mode: ON", Tile.STATE_ACTIVE, R.drawable.black);
    }

    @Test
    @Config(qualifiers = "notnight")
    public void dayTileShowsOffAndTogglesOn() {
        // The manifest must declare Tiles for the tile action and guard it with the bind
        // permission, or the system would not offer the tile; this takes the first service found.
        ServiceInfo declared = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(TileService.ACTION_QS_TILE), 0).get(0).serviceInfo;
        assertEquals(Tiles.class.getName(), declared.name);
        assertEquals(Manifest.permission.BIND_QUICK_SETTINGS_TILE, declared.permission);
        Tiles tiles = Robolectric.buildService(Tiles.class).create().get();

        tiles.onStartListening();
        assertTile(tiles.getQsTile(), "Dark Mode: OFF", Tile.STATE_INACTIVE, R.drawable.white);
        tiles.onClick();
        assertEquals(UiModeManager.MODE_NIGHT_YES, RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class).getNightMode());
        assertTile(tiles.getQsTile(), "Dark Mode: ON", Tile.STATE_ACTIVE, R.drawable.black);
    }
}
