/*
 * Builds the list of sticker packs by walking directories on disk when it is constructed. Packs
 * from the app's internal Stickers directory come first, sorted newest first, and external packs
 * follow in scan order. nextPackIndex and savePackIndex keep, in the "prefs" preferences, the next
 * free numbered folder name under that same internal directory.
 */
package com.melsavia.stk.personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickerPackList {

    List<StickerPack> packs = new ArrayList<>();

    StickerPackList(Context context) {
        scanDirectory(new File(context.getFilesDir(), "Stickers"), true, packs);
        Collections.sort(packs, new ModifiedComparator());
        final List<StickerPack> externalPacks = new ArrayList<>();
        // Download, Pictures, bluetooth, beam and bitstrips are searched fully, while the storage
        // root itself is checked only for stickers lying directly inside it.
        scanDirectory(new File(Environment.getExternalStorageDirectory(), "Download"), true, externalPacks);
        scanDirectory(Environment.getExternalStorageDirectory(), false, externalPacks);
        scanDirectory(new File(Environment.getExternalStorageDirectory(), "Pictures"), true, externalPacks);
        scanDirectory(new File(Environment.getExternalStorageDirectory(), "bluetooth"), true, externalPacks);
        scanDirectory(new File(Environment.getExternalStorageDirectory(), "beam"), true, externalPacks);
        scanDirectory(new File(Environment.getExternalStorageDirectory(), "bitstrips"), true, externalPacks);
        // The filter always returns false and is used only to visit each top-level folder. The
        // five folders scanned above are excluded so they are not added twice. Other folders are
        // searched recursively only when their lowercased name contains "stickers".
        Environment.getExternalStorageDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory() && !"bluetooth".equals(file.getName()) && !"beam".equals(file.getName()) && !"bitstrips".equals(file.getName()) && !"Download".equals(file.getName()) && !"Pictures".equals(file.getName())) {
                    scanDirectory(file, file.getName().toLowerCase().contains("stickers"), externalPacks);
                }
                return false;
            }
        });
        packs.addAll(externalPacks);
    }

    static int nextPackIndex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        File dir = new File(context.getFilesDir(), "Stickers");
        // Starts at the stored index (default 1) and skips numbers whose folder already exists,
        // stopping at 5000. With 3 stored and folders 3 and 4 present, it returns 5. Nothing is
        // saved here.
        int n = prefs.getInt("pack_index", 1);
        while (n < 5000 && new File(dir, Integer.toString(n)).exists()) {
            n++;
        }
        return n;
    }

    static void savePackIndex(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("pack_index", index).apply();
    }

    private void scanDirectory(final File directory, final boolean recursive, final List<StickerPack> packs) {
        // Each directory holding at least one sticker becomes a pack, so a folder and one of its
        // subfolders can both appear. Subfolders named screenshots, in any letter case, are not
        // descended into.
        StickerPack stickerPack = new StickerPack(directory);
        if (!stickerPack.isEmpty()) packs.add(stickerPack);

        if (recursive)
            directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory() && !"screenshots".equalsIgnoreCase(file.getName()))
                        scanDirectory(file, recursive, packs);
                    return false;
                }
            });
    }

    public int getPackCount() {
        return packs.size();
    }

    public StickerPack getPack(int index) {
        return packs.get(index);
    }

    public int getTotalStickerCount() {
        int n = 0;
        for (StickerPack pack : packs) {
            n += pack.getStickerCount();
        }
        return n;
    }

    // Newest modified packs first
    static class ModifiedComparator implements Comparator<StickerPack> {

        @Override
        public int compare(StickerPack pack1, StickerPack pack2) {
            return compareModified(pack1, pack2);
        }

        public int compareModified(StickerPack pack1, StickerPack pack2) {
            long modified2 = pack2.dir.lastModified();
            long modified1 = pack1.dir.lastModified();
            // Sorts by directory modification time, newest first. With pack1 at 200 and pack2 at
            // 100 this returns -1 and puts pack1 first. A missing directory reports 0 and sorts
            // last.
            return (modified1 < modified2) ? 1 : ((modified1 == modified2) ? 0 : -1);
        }
    }

}
