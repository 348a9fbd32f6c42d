/*
 * Encodes an EncodedRecord into an EncoderContext as three named fields: the log event, the image
 * info and the recognizer options. The keys are built once in the static block, each from a field
 * name and a copied FieldTag map holding a RouteLaunchRunnable numbered 1, 2 or 3.
 */
package app.codec;

import java.io.IOException;
import java.util.HashMap;

import encoding.EncoderContext;
import encoding.FieldKey;
import encoding.ValueEncoder;
import formatting.DeviceDescriptionFormatter;
import helpers.Strings;

public final class InferenceEventEncoder implements ValueEncoder {
    public static final InferenceEventEncoder INSTANCE = new InferenceEventEncoder();
    public static final FieldKey inferenceCommonLogEventKey;
    public static final FieldKey imageInfoKey;
    public static final FieldKey recognizerOptionsKey;

    static {
        HashMap logEventMap = Strings.mapOf(FieldTag.class, new RouteLaunchRunnable(1));
        inferenceCommonLogEventKey = new FieldKey(DeviceDescriptionFormatter.copyOf(logEventMap), "inferenceCommonLogEvent");
        HashMap imageInfoMap = Strings.mapOf(FieldTag.class, new RouteLaunchRunnable(2));
        imageInfoKey = new FieldKey(DeviceDescriptionFormatter.copyOf(imageInfoMap), "imageInfo");
        HashMap recognizerOptionsMap = Strings.mapOf(FieldTag.class, new RouteLaunchRunnable(3));
        recognizerOptionsKey = new FieldKey(DeviceDescriptionFormatter.copyOf(recognizerOptionsMap), "recognizerOptions");
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // A value that is not an EncodedRecord, or a context that is not an EncoderContext, throws
        // ClassCastException here.
        EncodedRecord enrichedEntry = (EncodedRecord) value;
        EncoderContext objectEncoderContext = (EncoderContext) context;
        // The fields are added in key-number order, and each nested value, null included, is
        // passed to the context as it is.
        objectEncoderContext.add(inferenceCommonLogEventKey, enrichedEntry.context);
        objectEncoderContext.add(imageInfoKey, enrichedEntry.settings);
        objectEncoderContext.add(recognizerOptionsKey, enrichedEntry.metadata);
    }
}
