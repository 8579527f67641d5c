/*
 * Drives MainActivity under Robolectric, with sticker folders written to app and external storage
 * and client packages installed through MessengerClient. showPacks writes the files, starts the
 * activity and drains the main looper before the packs container is read, so a test must install
 * clients before calling it. tellFriend clicks through the sheet and returns the intent the
 * activity started, or null.
 */
package com.melsavia.stk.personal;

import static com.melsavia.stk.personal.FileUtilsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import messenger.MessengerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Internal pack folder 1 under the app's Stickers directory; it receives five stickers and an
     * info file titled Cats.
     */
    private final File internal = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Stickers/1");
    /**
     * External pack with one sticker; its identifier is the MD5 of this folder's absolute path.
     */
    private final File external = new File(Environment.getExternalStorageDirectory(), "Download/dogs");

    private ViewGroup showPacks() throws IOException {
        for (int i = 0; i < 5; i++) write(new File(internal, i + ".webp"), "sticker " + i);
        write(new File(internal, StickerPack.infoFileName), "{\"title\":\"Cats\"}");
        write(new File(external, "a.png"), "dog");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the pending layout, so tile widths are measured before the
        // assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.packs);
    }

    private static String text(ViewGroup packs, int index) {
        return ((TextView) packs.getChildAt(index)).getText().toString();
    }

    @Test
    public void listsPacksWithTilesAndAddedMark() throws IOException {
        // Installed, enabled and with a whitelist provider, so getStatus returns 0 and the added
        // check is made.
        MessengerClient client = MessengerClient.install("com.whatsapp", "2.19.1", true, true);
        client.addPack(WhitelistCheckerTest.AUTHORITY, FileUtils.md5(external.getAbsolutePath()));
        ViewGroup packs = showPacks();

        assertEquals(View.GONE, packs.findViewById(R.id.status).getVisibility());
        // Two layout children come first, then the Cats caption at index 2, its rows of 4 and 1 at
        // 3 and 4, the dogs caption at 5 and its one-tile row at 6.
        assertEquals(7, packs.getChildCount());
        // The internal pack is listed first, and the title from its info file replaces the folder
        // name.
        assertEquals("Cats (5 stickers)", text(packs, 2));
        assertEquals(4, ((ViewGroup) packs.getChildAt(3)).getChildCount());
        assertEquals(1, ((ViewGroup) packs.getChildAt(4)).getChildCount());
        // Only dogs is marked, because the client holds only its identifier, under the app's
        // provider authority.
        assertEquals("dogs (1 stickers) (added)", text(packs, 5));
        View tile = ((ViewGroup) packs.getChildAt(6)).getChildAt(0);
        assertTrue(tile instanceof SquareSelectorLayout);
        assertNotNull(((SquareSelectorLayout) tile).getDrawable());
        assertTrue(tile.getWidth() > 0);
        // The weights give each tile a quarter of the container width, and the square layout makes
        // the height match.
        assertEquals(packs.getWidth() / 4, tile.getWidth());
        assertEquals(tile.getWidth(), tile.getHeight());
    }

    @Test
    public void withoutClientAsksToInstallAndMarksNothing() throws IOException {
        ViewGroup packs = showPacks();
        // With no client installed, status is 2, so the install prompt shows and no pack is
        // marked.
        assertEquals("Please install WhatsApp first.", ((TextView) packs.findViewById(R.id.status)).getText().toString());
        assertFalse(text(packs, 2).contains("added") || text(packs, 5).contains("added"));
    }

    private static Intent tellFriend() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tell_friend_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up by the tag MainActivity passes to show.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tell_friend");
        sheet.getDialog().findViewById(R.id.tell_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the sheet's tell_friend button must also dismiss the sheet.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tell_friend"));
        // getNextStartedActivity gives null when nothing was started, which the first assertion
        // below relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tellFriendSendsToInstalledClientElseToasts() {
        // With no client installed, no intent is started and a toast asks for an install instead.
        assertNull(tellFriend());
        assertEquals("Please install WhatsApp first.", ShadowToast.getTextOfLatestToast());

        // With only the w4b client installed, the send intent targets that package.
        MessengerClient.install("com.whatsapp.w4b", "2.19.1", true, false);
        assertEquals("com.whatsapp.w4b", tellFriend().getPackage());

        // Once both clients are installed, the com.whatsapp package is preferred.
        MessengerClient.install("com.whatsapp", "2.19.1", true, false);
        Intent intent = tellFriend();
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // Only the start of the extra text is checked against tell_friend_text; anything appended
        // after it is not.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                RuntimeEnvironment.getApplication().getString(R.string.tell_friend_text)));
    }
}
