/*
 * Tests StickerPack on internal folder 4 and external folder Download/cats. It covers which files
 * count as stickers, the optional title from the info file, display names and labels, a
 * fingerprint over sticker contents, and the identifier that maps a pack back to its folder.
 */
package com.melsavia.stk.personal;

import static com.melsavia.stk.personal.FileUtilsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerPackTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File internal = new File(context.getFilesDir(), "Stickers/4");
    private final File external = new File(Environment.getExternalStorageDirectory(), "Download/cats");

    @Test
    public void readsStickersAndTitle() throws IOException {
        write(new File(external, "a.webp"), "a");
        write(new File(external, "b.png"), "b");
        write(new File(external, "c.jpg"), "c");
        new File(external, "d.png").mkdir();
        // c.jpg and the directory named d.png are expected not to count. With no info file the
        // title is null, and unparsable content leaves it null rather than failing.
        assertNull(new StickerPack(external).title);
        write(new File(external, StickerPack.infoFileName), "not json");
        assertNull(new StickerPack(external).title);
        write(new File(external, StickerPack.infoFileName), "{\"title\":\"Cats\"}");

        StickerPack pack = new StickerPack(external);

        // Only a.webp and b.png count, giving two stickers.
        assertEquals(2, pack.getStickerCount());
        assertEquals("Cats", pack.title);
        String paths = pack.getStickerPath(0) + " " + pack.getStickerPath(1);
        // The order of the two paths isn't asserted, only that both are present.
        assertTrue(paths.contains("/cats/a.webp") && paths.contains("/cats/b.png"));
    }

    @Test
    public void displayNameAndLabel() throws IOException {
        write(new File(internal, "a.webp"), "a");
        StickerPack pack = new StickerPack(internal);
        // An untitled internal pack is named after its folder number, 4 here.
        assertEquals("Sticker pack 4", pack.getDisplayName(context));
        assertEquals("Sticker pack 4", pack.getLabel(context));
        pack.title = "Cats";
        assertEquals("Cats", pack.getDisplayName(context));
        // The label puts the sticker pack wording before a title, but a title that already
        // contains those words, even in lower case, is kept as it is.
        assertEquals("Sticker pack Cats", pack.getLabel(context));
        pack.title = "sticker pack of dogs";
        assertEquals("sticker pack of dogs", pack.getLabel(context));

        StickerPack root = new StickerPack(Environment.getExternalStorageDirectory());
        // The storage root gets a fixed name, and an untitled external folder gets its own name.
        assertEquals("Phone storage", root.getDisplayName(context));
        StickerPack other = new StickerPack(external);
        assertEquals("cats", other.getDisplayName(context));
        // An untitled external pack's label is the bare wording, without the folder name.
        assertEquals("Sticker pack", other.getLabel(context));
    }

    @Test
    public void fingerprintChangesWithStickerBytes() throws IOException {
        File sticker = write(new File(external, "a.webp"), "a");
        // Each fingerprint comes from a fresh StickerPack, and rewriting a sticker's bytes must
        // change it.
        String before = new StickerPack(external).getFingerprint();
        write(sticker, "b");
        assertNotEquals(before, new StickerPack(external).getFingerprint());
    }

    @Test
    public void identifierIsStoredAndFoundAgain() throws IOException {
        write(new File(external, "a.webp"), "a");
        String id = new StickerPack(external).getOrCreateIdentifier(context);

        // The identifier is the MD5 of the folder's absolute path, as FileUtils.md5 computes it.
        assertEquals(FileUtils.md5(external.getAbsolutePath()), id);
        assertEquals(id, new StickerPack(external).getStoredIdentifier(context));
        // findDirectoryById resolves a stored identifier back to its folder, and loadPack builds a
        // pack from it; an unknown identifier gives null.
        assertEquals(external, StickerPack.findDirectoryById(context, id));
        assertEquals(1, StickerPack.loadPack(context, id).getStickerCount());
        assertNull(StickerPack.loadPack(context, "unknown"));
    }
}
