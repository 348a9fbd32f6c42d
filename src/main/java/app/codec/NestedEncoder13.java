/*
 * Loading the class registers one deeply nested FieldTag map through Strings.register; the encoder
 * itself accepts no values.
 */
package app.codec;

import encoding.ValueEncoder;
import formatting.DeviceDescriptionFormatter;
import helpers.Strings;

public final class NestedEncoder13 implements ValueEncoder {

    public static final NestedEncoder13 INSTANCE = new NestedEncoder13();

    static {
        // The innermost map holds RouteLaunchRunnable(1), and each of the thirteen Strings.nested
        // calls wraps the previous map with the next number, 2 up to 14, giving fourteen levels.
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
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, new RouteLaunchRunnable(1)),
                2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)), 12)), 13)), 14)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode never completes; each call throws the result of
        // DeviceDescriptionFormatter.unsupported for the value.
        throw DeviceDescriptionFormatter.unsupported(value);
    }
}
