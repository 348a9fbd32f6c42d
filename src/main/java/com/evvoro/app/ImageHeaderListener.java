/*
 * Lets ImageDecoder options be set once the image header is read, using the Dp_Upload sizing rule
 * for action 0 and the ReceiptShareActivity setup for any other action.
 */
package com.evvoro.app;

import android.graphics.ImageDecoder;

public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int action;

    public ImageHeaderListener(int action) {
        this.action = action;
    }

    /**
     * ImageDecoder invokes this before decoding, so changes the handlers make to the decoder apply
     * to the image it produces.
     */
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        switch (this.action) {
            case 0:
                Dp_Upload.setScaledTargetSize(imageDecoder, imageInfo, source);
                return;
            default:
                ReceiptShareActivity.configureDecoder(imageDecoder, imageInfo, source);
                return;
        }
    }
}
