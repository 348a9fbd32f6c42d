/*
 * Loading the class registers a seven-level FieldTag map through Strings.register; the encoder
 * accepts no values.
 */
package app.codec;

import encoding.ValueEncoder;
import formatting.DeviceDescriptionFormatter;
import helpers.Strings;

public final class NestedEncoder6 implements ValueEncoder {

    public static final NestedEncoder6 INSTANCE = new NestedEncoder6();

    static {
        // RouteLaunchRunnable(1) sits innermost, and six Strings.nested calls wrap it with the
        // numbers 2 up to 7, one level each.
        Class<FieldTag> type = FieldTag.class;
        Strings.register(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, new RouteLaunchRunnable(1)),
                2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode never returns normally; each call throws whatever
        // DeviceDescriptionFormatter.unsupported builds for the value.
        throw DeviceDescriptionFormatter.unsupported(value);
    }
}
