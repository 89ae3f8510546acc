// Stand-in for Fast Android Networking's DownloadProgressListener (com.androidnetworking.interfaces).
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytes, long totalBytes);
}
