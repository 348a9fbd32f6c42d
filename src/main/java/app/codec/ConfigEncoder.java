/*
 * Writes a RecognizerOptions value into an EncoderContext as three named fields, using keys built
 * once when the class loads. Only languageOption is taken from the input; the legacy-API and
 * SDK-version keys are always given null.
 */
package app.codec;

import java.io.IOException;
import java.util.HashMap;

import encoding.EncoderContext;
import encoding.FieldKey;
import encoding.ValueEncoder;
import formatting.DeviceDescriptionFormatter;
import helpers.Strings;

public final class ConfigEncoder implements ValueEncoder {
    public static final ConfigEncoder INSTANCE = new ConfigEncoder();
    public static final FieldKey languageOptionKey;
    public static final FieldKey legacyApiKey;
    public static final FieldKey sdkVersionKey;

    static {
        // Each key pairs a field name with a copied map from FieldTag.class to a
        // RouteLaunchRunnable, numbered 3, 4 and 5 in field order.
        HashMap languageOptionMap = Strings.mapOf(FieldTag.class, new RouteLaunchRunnable(3));
        languageOptionKey = new FieldKey(DeviceDescriptionFormatter.copyOf(languageOptionMap), "languageOption");
        HashMap legacyApiMap = Strings.mapOf(FieldTag.class, new RouteLaunchRunnable(4));
        legacyApiKey = new FieldKey(DeviceDescriptionFormatter.copyOf(legacyApiMap), "isUsingLegacyApi");
        HashMap sdkVersionMap = Strings.mapOf(FieldTag.class, new RouteLaunchRunnable(5));
        sdkVersionKey = new FieldKey(DeviceDescriptionFormatter.copyOf(sdkVersionMap), "sdkVersion");
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // Either cast throws ClassCastException if the caller passes a value or context of another
        // type.
        RecognizerOptions options = (RecognizerOptions) value;
        EncoderContext encoderContext = (EncoderContext) context;
        Object languageOption = options.languageOption;
        // The fields are added in key-number order; no other contents of options are read.
        encoderContext.add(languageOptionKey, languageOption);
        encoderContext.add(legacyApiKey, null);
        encoderContext.add(sdkVersionKey, null);
    }
}
