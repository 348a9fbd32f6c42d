/*
 * Parcelable holder for a text region: text, bounding box, language, confidence, angle, and lists
 * of lines and words. writeToParcel writes seven fields under ids 1 to 7 between beginObject and
 * finishObject, and CREATOR supplies the reading side.
 */
package app.codec;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import common.ParcelWriter;
import parcelables.ParcelableBase;

public final class TextRegion extends ParcelableBase {

    public static final Parcelable.Creator<TextRegion> CREATOR = new SendClickListener(6);
    public final String text;
    public final Rect boundingBox;
    public final List lines;
    public final String language;
    public final float confidence;
    public final float angle;
    public final List words;

    /**
     * The two floats come first in the parameter list, unlike the field and write order, so
     * callers must follow this order; the lists are kept as passed, not copied.
     */
    public TextRegion(float confidence, float angle, Rect boundingBox, String text, String language, ArrayList lines, ArrayList words) {
        this.text = text;
        this.boundingBox = boundingBox;
        this.lines = lines;
        this.language = language;
        this.confidence = confidence;
        this.angle = angle;
        this.words = words;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        {
            // The position returned here goes back to finishObject, so every field write must come
            // between the two calls.
            int headerPosition = ParcelWriter.beginObject(parcel, 20293);
            ParcelWriter.writeString(parcel, 1, this.text);
            ParcelWriter.writeParcelable(parcel, 2, this.boundingBox, flags);
            ParcelWriter.writeTypedList(parcel, 3, this.lines);
            ParcelWriter.writeString(parcel, 4, this.language);
            // Each float gets a header carrying its id and the length 4, the byte size of a float,
            // and then the raw value; the header and the write must stay paired.
            ParcelWriter.writeHeader(parcel, 5, 4);
            parcel.writeFloat(this.confidence);
            ParcelWriter.writeHeader(parcel, 6, 4);
            parcel.writeFloat(this.angle);
            ParcelWriter.writeTypedList(parcel, 7, this.words);
            ParcelWriter.finishObject(parcel, headerPosition);
        }
    }
}
