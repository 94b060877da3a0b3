/*
 * Tests the pack purchase flow through WallpaperRenderer's static billing state. A fresh start
 * leaves no billing session and every pack priced "free". Owned purchases are then checked against
 * their payload before a pack is unlocked and stored.
 */
package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
    /**
     * Registers a pack by adding it to ClockSettings.packs and its name to
     * WallpaperRenderer.productIds; both are statics shared with the code under test.
     */
    private static PackInfo sold(String name)
    {
        PackInfo pack = new PackInfo();
        pack.packName = name;
        ClockSettings.packs.add(pack);
        WallpaperRenderer.productIds.add(name);
        return pack;
    }

    @Test
    public void sessionOfTheStartEndsUnpaid()
    {
        WallpaperHost.start();
        assertFalse(WallpaperRenderer.billingBusy);
        assertNull(WallpaperRenderer.billingHelper);
        assertEquals("", WallpaperRenderer.pendingSku);
        for (PackInfo pack : ClockSettings.packs)
            assertEquals("free", pack.price);
    }

    @Test
    public void ownedPacksAreUnlockedAndPersistedWhenTheirPurchaseVerifies()
    {
        WallpaperHost.start();
        WallpaperRenderer.fullVersionOwned = false;
        WallpaperRenderer.activity = WallpaperHost.settings().get();
        PackInfo gold = sold("gold"), bronze = sold("bronze"), silver = sold("silver");
        // Gold is owned with a payload of the app id followed by _gold, and bronze with an
        // unrelated payload. The asserts below show that only the first counts as verified, which
        // unlocks gold and stores has_gold.
        BillingHelper.own("gold", "com.example.digitalclocksbatterysavewallpaper_gold");
        BillingHelper.own("bronze", "somebody else's payload");
        WallpaperRenderer.startBilling();
        assertTrue(gold.unlocked);
        assertTrue(WallpaperRenderer.prefs.getBoolean("has_gold", false));
        assertFalse(bronze.unlocked);
        // billingBusy is back to false, so the session ended within startBilling.
        assertFalse(WallpaperRenderer.billingBusy);

        // Buying what is owned tells so; anything else ends unpaid.
        WallpaperRenderer.pendingSku = "gold";
        WallpaperRenderer.startBilling();
        // The dialog message is the sku followed directly by the already_purchased string, with no
        // separator added.
        assertEquals("gold" + WallpaperRenderer.appContext.getString(com.lansavan.digitalclocksbatterysavewallpaper.R.string.already_purchased),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Silver is sold but not owned, so buying it unlocks nothing, stores nothing and clears
        // pendingSku back to "".
        WallpaperRenderer.pendingSku = "silver";
        WallpaperRenderer.startBilling();
        assertFalse(silver.unlocked);
        assertFalse(WallpaperRenderer.prefs.getBoolean("has_silver", false));
        assertEquals("", WallpaperRenderer.pendingSku);
    }
}
