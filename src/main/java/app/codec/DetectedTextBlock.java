/*
 * Parcelable holder for a recognized text block: its text, bounding box, language and two lists.
 * writeToParcel serializes the fields under ids 1 to 5 between beginObject and finishObject, and
 * CREATOR supplies the reading side.
 */
package app.codec;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import common.ParcelWriter;
import parcelables.ParcelableBase;

public final class DetectedTextBlock extends ParcelableBase {

    public static final Parcelable.Creator<DetectedTextBlock> CREATOR = new SendClickListener(5);
    public final String text;
    public final Rect boundingBox;
    public final List lines;
    public final String language;
    public final List elements;

    /**
     * The lists are stored as passed, not copied, so later changes by the caller show in this
     * object and in what it writes.
     */
    public DetectedTextBlock(String text, Rect boundingBox, ArrayList lines, String language, ArrayList elements) {
        this.text = text;
        this.boundingBox = boundingBox;
        this.lines = lines;
        this.language = language;
        this.elements = elements;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        {
            // The position returned here is handed back to finishObject, so every field write must
            // happen between the two calls; the ids 1 to 5 tag each field in the written form.
            int headerPosition = ParcelWriter.beginObject(parcel, 20293);
            ParcelWriter.writeString(parcel, 1, this.text);
            ParcelWriter.writeParcelable(parcel, 2, this.boundingBox, flags);
            ParcelWriter.writeTypedList(parcel, 3, this.lines);
            ParcelWriter.writeString(parcel, 4, this.language);
            ParcelWriter.writeTypedList(parcel, 5, this.elements);
            ParcelWriter.finishObject(parcel, headerPosition);
        }
    }
}
