/*
 * Receives byte-count progress, then a finish call, for one download.
 */
package com.cymemex.eboxlibrary.net;

public interface OnFileProgressListener {
    void onProgress(long finished, long total);

    void onFinish(boolean error, String message);
}
