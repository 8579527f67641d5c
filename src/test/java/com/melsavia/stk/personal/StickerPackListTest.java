/*
 * Checks how StickerPackList finds and orders packs across app and external storage. It also
 * checks how the next free internal pack number is picked from a saved index and the folders that
 * already exist.
 */
package com.melsavia.stk.personal;

import static com.melsavia.stk.personal.FileUtilsTest.write;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerPackListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsInternalPacksNewestFirstThenExternalInScanOrder() throws IOException {
        File internal = new File(context.getFilesDir(), "Stickers");
        write(new File(internal, "1/a.webp"), "a");
        write(new File(internal, "2/a.webp"), "a");
        write(new File(internal, "2/b.webp"), "b");
        // Folder 1 gets the later modified time, so it is listed before folder 2 despite its lower
        // number.
        new File(internal, "1").setLastModified(2000000000000L);
        new File(internal, "2").setLastModified(1000000000000L);
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "My stickers/cats/a.png"), "a");
        write(new File(root, "Download/dogs/a.png"), "a");
        write(new File(root, "Pictures/Screenshots/a.png"), "a");
        // Pictures/Screenshots and other/deep are expected to form no pack, while loose.webp makes
        // the storage root itself a pack.
        write(new File(root, "other/deep/a.png"), "a");
        write(new File(root, "loose.webp"), "a");

        StickerPackList list = new StickerPackList(context);

        assertEquals(5, list.getPackCount());
        assertEquals(new File(internal, "1"), list.getPack(0).dir);
        assertEquals(new File(internal, "2"), list.getPack(1).dir);
        // External packs follow the internal ones in scan order: Download/dogs, then the storage
        // root, then My stickers/cats.
        assertEquals(new File(root, "Download/dogs"), list.getPack(2).dir);
        assertEquals(root, list.getPack(3).dir);
        assertEquals(new File(root, "My stickers/cats"), list.getPack(4).dir);
        // Six stickers: 1 + 2 internal plus one in each of the three external packs.
        assertEquals(6, list.getTotalStickerCount());
    }

    @Test
    public void nextPackIndexSkipsExistingFoldersFromSavedIndex() {
        File internal = new File(context.getFilesDir(), "Stickers");
        // With no folders and no saved index, the first number is 1.
        assertEquals(1, StickerPackList.nextPackIndex(context));
        new File(internal, "1").mkdirs();
        new File(internal, "2").mkdirs();
        // Existing folders 1 and 2 are skipped, giving 3.
        assertEquals(3, StickerPackList.nextPackIndex(context));
        StickerPackList.savePackIndex(context, 7);
        new File(internal, "7").mkdirs();
        // The search starts at the saved 7 and skips the existing folder 7, giving 8; free numbers
        // below the saved index such as 3 are not returned.
        assertEquals(8, StickerPackList.nextPackIndex(context));
    }
}
