/*
 * Tests WhitelistChecker against client packages installed through MessengerClient. It covers the
 * 0/1/2 status, which depends on which clients are installed, enabled and carry a parsable
 * version, and three-part version parsing and comparison. It also covers whitelist checks that
 * need a yes from every installed client's provider. AUTHORITY is reused by MainActivityTest.
 */
package com.melsavia.stk.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melsavia.stk.personal.WhitelistChecker.Version;

import messenger.MessengerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhitelistCheckerTest {

    /**
     * The authority packs are added under; whitelist checks succeed only when WhitelistChecker
     * queries with this same authority and the pack identifier.
     */
    static final String AUTHORITY = "com.melsavia.stk.personal.provider";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void statusFollowsInstalledClients() {
        // No client at all gives 2.
        assertEquals(2, WhitelistChecker.getStatus(context));
        assertFalse(WhitelistChecker.isAnyWhatsAppInstalled(context));
        MessengerClient.install("com.whatsapp.w4b", "2.18.113", true, false);
        // Only the w4b client, at 2.18.113, gives 1; adding the com.whatsapp client at 2.18.329
        // gives 0.
        assertEquals(1, WhitelistChecker.getStatus(context));
        assertTrue(WhitelistChecker.isW4bInstalled(context));
        assertFalse(WhitelistChecker.isWhatsAppInstalled(context));
        assertTrue(WhitelistChecker.isAnyWhatsAppInstalled(context));
        MessengerClient.install("com.whatsapp", "2.18.329", true, false);
        assertEquals(0, WhitelistChecker.getStatus(context));
        assertTrue(WhitelistChecker.isWhatsAppInstalled(context));
    }

    @Test
    public void disabledOrUnparsableClientIsNotInstalled() {
        // A disabled client and a client whose version name doesn't parse both count as not
        // installed, so status stays 2.
        MessengerClient.install("com.whatsapp", "2.20.1", false, false);
        MessengerClient.install("com.whatsapp.w4b", "beta", true, false);
        assertEquals(2, WhitelistChecker.getStatus(context));
        assertFalse(WhitelistChecker.isAnyWhatsAppInstalled(context));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, not text: 10 beats 9 in the third part, and 9 is below 18 in
        // the second.
        assertTrue(Version.parse("2.18.10").compareVersions(Version.parse("2.18.9")) > 0);
        assertTrue(Version.parse("2.9.99").compareTo(Version.parse("2.18.0")) < 0);
        assertTrue(Version.parse("3.0.0").compareVersions(Version.parse("2.99.99")) > 0);
        assertEquals(0, Version.parse("2.18.329").compareVersions(new Version(2, 18, 329)));
        // Two parts, or a part that isn't a number, make parse return null.
        assertNull(Version.parse("2.18"));
        assertNull(Version.parse("2.x.1"));
    }

    @Test
    public void whitelistedOnlyWhenEveryInstalledClientHasThePack() {
        MessengerClient whatsapp = MessengerClient.install("com.whatsapp", "2.19.1", true, true);
        whatsapp.addPack(AUTHORITY, "pack1");
        assertTrue(WhitelistChecker.isWhitelistedFor(context, "pack1"));
        assertFalse(WhitelistChecker.isWhitelistedFor(context, "pack2"));
        MessengerClient w4b = MessengerClient.install("com.whatsapp.w4b", "2.19.1", true, true);
        // Installing w4b with a provider but without pack1 makes the check false, so every
        // installed client must report the pack.
        assertFalse(WhitelistChecker.isWhitelistedFor(context, "pack1"));
        w4b.addPack(AUTHORITY, "pack1");
        assertTrue(WhitelistChecker.isWhitelistedFor(context, "pack1"));
    }

    @Test
    public void clientWithoutProviderWhitelistsNothing() {
        MessengerClient.install("com.whatsapp", "2.19.1", true, false);
        // A client without the whitelist provider makes every check false.
        assertFalse(WhitelistChecker.isWhitelistedFor(context, "pack1"));
    }
}
