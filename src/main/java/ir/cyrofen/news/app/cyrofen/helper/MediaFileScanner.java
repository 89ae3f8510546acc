/*
 * Asks the system media scanner to index one file. The constructor connects, the connected
 * callback scans the file's absolute path with no MIME type given, and the completion callback
 * disconnects, so each instance handles exactly one scan.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaFileScanner  implements MediaScannerConnection.MediaScannerConnectionClient {

    private File file;
    private MediaScannerConnection conn;

    public MediaFileScanner(Context context, File fileName) {
        file = fileName;
        conn = new MediaScannerConnection(context, this);
        conn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        conn.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        conn.disconnect();
    }
}
