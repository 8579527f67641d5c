/*
 * Stand-in for the messenger client (packages com.whatsapp and com.whatsapp.w4b), which cannot be
 * had here: installs a client under Robolectric and answers its sticker whitelist provider from the
 * packs that were added to it. Used by the tests only.
 */
package messenger;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessengerClient extends ContentProvider {

    private final Set<String> addedPacks = new HashSet<>();

    /** Installs the client; returns its whitelist provider, or null when it has none. */
    public static MessengerClient install(String packageName, String versionName, boolean enabled, boolean withProvider) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = packageName + ".provider.sticker_whitelist_check";
        provider.packageName = packageName;
        provider.name = MessengerClient.class.getName();
        provider.applicationInfo = info.applicationInfo;
        if (withProvider) info.providers = new ProviderInfo[] {provider};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return withProvider ? Robolectric.buildContentProvider(MessengerClient.class).create(provider).get() : null;
    }

    /** As a user adds a sticker pack in the client. */
    public void addPack(String authority, String identifier) {
        addedPacks.add(authority + "\n" + identifier);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"is_whitelisted".equals(uri.getLastPathSegment())) return null;
        String pack = uri.getQueryParameter("authority") + "\n" + uri.getQueryParameter("identifier");
        MatrixCursor cursor = new MatrixCursor(new String[] {"result"});
        cursor.addRow(new Object[] {addedPacks.contains(pack) ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
