/*
 * Checks Dimmer.overlayColor against colours worked out by hand, including levels outside 0..1.
 */
package com.valdarex.quicksettingsnightmode;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DimmerTest {

    @Test
    public void overlayColourLaysTheTintOverTheDimming() {
        int tint = Color.rgb(200, 100, 40);
        assertEquals(Color.TRANSPARENT, Dimmer.overlayColor(tint, 0f, 0f));
        assertEquals(Color.argb(128, 0, 0, 0), Dimmer.overlayColor(tint, 0.5f, 0f));
        assertEquals(Color.argb(64, 200, 100, 40), Dimmer.overlayColor(tint, 0f, 0.25f));
        // Alpha is 0.5 + 0.5 × 0.5 = 0.75, so 191 of 255; each tint channel is scaled by 0.5 /
        // 0.75, so 200, 100, 40 become 133, 67, 27.
        assertEquals(Color.argb(191, 133, 67, 27), Dimmer.overlayColor(tint, 0.5f, 0.5f));
        // The bars can send a level below 0 (intensity under 8% with no dimming)
        assertEquals(Color.TRANSPARENT, Dimmer.overlayColor(tint, 0f, -0.05f));
        // Intensity clamps to 1, so alpha and the channel scale are both 1 and the tint hides the
        // dimming fully.
        assertEquals(Color.argb(255, 200, 100, 40), Dimmer.overlayColor(tint, 0.2f, 1.5f));
    }
}
