package talrenex.audiomerger;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path behind a picked audio Uri.
 */
public class PathUtil {
    /**
     * A file Uri gives its path, an external-storage document ("primary:Music/a.mp3") that path
     * under the external storage directory, another content Uri its _data column. What cannot be
     * resolved throws IllegalArgumentException.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("Cannot resolve " + uri);
        }
        try {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                throw new IllegalArgumentException("Cannot resolve " + uri);
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
