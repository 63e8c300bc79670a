package com.garrolia.qrcode;

import com.google.zxing.Result;

/**
 * Gets each code that ScanLayout decodes. Returning true keeps scanning; false stops it until
 * ScanLayout.restartPreviewAndDecode().
 */
public interface ScanResultCallback {
    boolean handleDecode(Result rawResult);
}
