/*
 * Loading the class registers a nine-level FieldTag map through Strings.register; the encoder
 * accepts no values.
 */
package app.codec;

import encoding.ValueEncoder;
import formatting.DeviceDescriptionFormatter;
import helpers.Strings;

public final class NestedEncoder8 implements ValueEncoder {

    public static final NestedEncoder8 INSTANCE = new NestedEncoder8();

    static {
        // RouteLaunchRunnable(1) sits innermost, and eight Strings.nested calls wrap it with the
        // numbers 2 up to 9, one level per call, outermost last.
        Class<FieldTag> type = FieldTag.class;
        Strings.register(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, new RouteLaunchRunnable(1)),
                2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode never returns normally; each call throws whatever
        // DeviceDescriptionFormatter.unsupported builds for the value.
        throw DeviceDescriptionFormatter.unsupported(value);
    }
}
