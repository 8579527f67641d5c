/*
 * A sticker pack is one directory whose .webp and .png files are the stickers, with an optional
 * stickers.info JSON file supplying a title. Identifiers live in the private "ids" preferences,
 * keyed by the directory's absolute path. getOrCreateIdentifier assigns and stores an id,
 * getStoredIdentifier reads it, and findDirectoryById maps an id back to a directory for loadPack.
 * Display names and labels fall back from the title to resource strings built from the directory
 * name.
 */
package com.melsavia.stk.personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerPack {

    public static String infoFileName = "stickers.info";
    private static String prefsName = "ids";
    String fingerprint;
    final File dir;
    boolean dirty;
    String title;
    final File[] stickerFiles;

    StickerPack(File dir) {
        this.dir = dir;
        // listFiles returns null when dir is not a readable directory, so stickerFiles may be
        // null; isEmpty and getStickerCount handle that case. Extensions are compared in lowercase
        // only, so ".PNG" files are skipped.
        stickerFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (!file.isFile()) return false;
                String ext = FileUtils.getFileExtension(file.getAbsolutePath());
                return "webp".equals(ext) || "png".equals(ext);
            }
        });
        title = readTitle(dir);
    }

    public static File findDirectoryById(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Map<String, ?> map = prefs.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // The reverse lookup scans every stored entry. If several paths share the id,
            // whichever one the map yields first wins.
            if (entry.getValue().equals(id)) {
                return new File(entry.getKey());
            }
        }
        return null;
    }

    public static String readTitle(File dir) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(dir, infoFileName));
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            String json = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);
            // Returns null if the info file is missing or is not valid JSON, and an empty string
            // when the JSON has no title field.
            return jsonObject.optString("title");
        } catch (IOException | JSONException ignored) {
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    public static StickerPack loadPack(Context context, String identifier) {
        File dir = findDirectoryById(context, identifier);
        if (dir == null) return null;
        return new StickerPack(dir);
    }

    String getFingerprint() {
        // The MD5 covers all sticker files in listing order and is cached. If hashing fails the
        // cache stays empty and the next call retries; an empty pack gets null.
        if (isEmpty()) return null;
        if (TextUtils.isEmpty(fingerprint)) {
            try {
                fingerprint = FileUtils.computeMd5(stickerFiles);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fingerprint;
    }

    public String getStickerPath(int index) {
        return stickerFiles[index].getAbsolutePath();
    }

    boolean isInternal(Context context) {
        // A plain path-prefix test against the app's private files directory.
        return dir.getAbsolutePath().startsWith(context.getFilesDir().getAbsolutePath());
    }

    public String getStoredIdentifier(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(dir.getAbsolutePath(), null);
    }

    boolean isEmpty() {
        return stickerFiles == null || stickerFiles.length == 0;
    }

    public int getStickerCount() {
        return stickerFiles == null ? 0 : stickerFiles.length;
    }

    public String getOrCreateIdentifier(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key = dir.getAbsolutePath();
        String id = prefs.getString(key, null);
        if (id == null) {
            // A new id is the 32-character hex MD5 of the path, so a given path maps to the same
            // id each time. A random UUID is used only when MD5 is unavailable.
            id = FileUtils.md5(dir.getAbsolutePath());
            if (TextUtils.isEmpty(id)) id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public String getDisplayName(Context context) {
        // Falls back in this order: the title, the formatted pack name for internal directories,
        // the external-storage name when dir is the storage root, and then the bare directory
        // name.
        if (!TextUtils.isEmpty(title)) return title;
        if (isInternal(context))
            return context.getString(R.string.sticker_pack_name, dir.getName());

        if (Environment.getExternalStorageDirectory().equals(dir))
            return context.getString(R.string.external_storage_name);

        return dir.getName();
    }

    public String getLabel(Context context) {
        if (TextUtils.isEmpty(title))
            return isInternal(context) ?
                    context.getString(R.string.sticker_pack_name, dir.getName()) :
                    context.getString(R.string.sticker_pack);

        String defaultName = context.getString(R.string.sticker_pack).toLowerCase();
        // The case-insensitive check avoids doubling the prefix. A title that already begins with
        // the sticker_pack text is used as is, while a title like "Cats" is wrapped in
        // sticker_pack_name.
        boolean startsWithStickerPack = title.toLowerCase().startsWith(defaultName);
        return startsWithStickerPack ? title : context.getString(R.string.sticker_pack_name, title);
    }

}
