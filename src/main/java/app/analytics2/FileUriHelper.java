/*
 * Gives the package name with ".fileprovider" appended as an authority string, and turns a File
 * into a file-scheme Uri through Uri.fromFile.
 */
package app.analytics2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Uris of the app's files.
 */
public class FileUriHelper {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
