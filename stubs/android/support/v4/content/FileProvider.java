/*
 * Stand-in for the support library's FileProvider (android.support.v4.content, served only as an
 * AAR): offers the files under the roots named by the provider's android.support.FILE_PROVIDER_PATHS
 * meta-data (files-path, cache-path, external-path) as content://AUTHORITY/NAME/PATH and opens
 * them read-only.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            String bestName = null;
            String bestRoot = null;
            for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
                String rootPath = root.getValue().getCanonicalPath();
                if ((path.equals(rootPath) || path.startsWith(rootPath + "/"))
                        && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                    bestName = root.getKey();
                    bestRoot = rootPath;
                }
            }
            if (bestName == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            }
            String rest = path.length() > bestRoot.length() ? path.substring(bestRoot.length() + 1) : "";
            return new Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(Uri.encode(bestName) + "/" + Uri.encode(rest, "/")).build();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The roots of the provider's paths file, by name. */
    private static Map<String, File> roots(Context context, String authority) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null || info.metaData == null) {
            throw new IllegalArgumentException("No FileProvider with paths for " + authority);
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(info.metaData.getInt(META_DATA_FILE_PROVIDER_PATHS))) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base;
                if ("files-path".equals(parser.getName())) {
                    base = context.getFilesDir();
                } else if ("cache-path".equals(parser.getName())) {
                    base = context.getCacheDir();
                } else if ("external-path".equals(parser.getName())) {
                    base = Environment.getExternalStorageDirectory();
                } else {
                    // Only files-path, cache-path and external-path are read; tags the library
                    // also knows, such as external-files-path and external-cache-path, are skipped
                    // here.
                    continue;
                }
                String path = parser.getAttributeValue(null, "path");
                roots.put(parser.getAttributeValue(null, "name"), path == null ? base : new File(base, path));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
        }
        return roots;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String encoded = uri.getEncodedPath().substring(1);
        int slash = encoded.indexOf('/');
        File root = roots(getContext(), uri.getAuthority()).get(Uri.decode(encoded.substring(0, slash)));
        if (root == null) {
            throw new FileNotFoundException("Unable to find configured root for " + uri);
        }
        // The mode is ignored and the file always opens read-only, whereas the library's
        // FileProvider opens it in the mode asked for.
        return ParcelFileDescriptor.open(new File(root, Uri.decode(encoded.substring(slash + 1))),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Gives null, while the library answers with a cursor of display name and size.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type, while the library derives one from the file extension.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws, while the library deletes the file and returns 1 or 0.
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
