/*
 * Holds three values taken from a RecordBuilder and casts each one, so a builder slot of the wrong
 * type throws ClassCastException at construction.
 */
package app.codec;

public final class EncodedRecord {
    public final InferenceCommonLogEvent context;
    public final ImageInfo settings;
    public final RecognizerOptions metadata;

    public EncodedRecord(RecordBuilder builder) {
        this.context = (InferenceCommonLogEvent) builder.context;
        this.settings = (ImageInfo) builder.settings;
        this.metadata = (RecognizerOptions) builder.metadata;
    }
}
