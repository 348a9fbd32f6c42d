/*
 * Delegates ImageDecoder's partial-image decision to ReceiptShareActivity.ignoreDecodeException:
 * true keeps the partly decoded image, false makes the decode throw.
 */
package com.evvoro.app;

import android.graphics.ImageDecoder;

public final class ReceiptPartialImageListener implements ImageDecoder.OnPartialImageListener {
    public ReceiptPartialImageListener() {
    }

    @Override
    public final boolean onPartialImage(ImageDecoder.DecodeException exception) {
        return ReceiptShareActivity.ignoreDecodeException(exception);
    }
}
