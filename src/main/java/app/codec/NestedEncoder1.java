/*
 * Loading the class registers a two-level FieldTag map through Strings.register:
 * RouteLaunchRunnable(1) inside, wrapped by nested level 2.
 */
package app.codec;

import encoding.ValueEncoder;
import formatting.DeviceDescriptionFormatter;
import helpers.Strings;

public final class NestedEncoder1 implements ValueEncoder {

    public static final NestedEncoder1 INSTANCE = new NestedEncoder1();

    static {
        Class<FieldTag> type = FieldTag.class;
        Strings.register(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, new RouteLaunchRunnable(1)),
                2)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode never returns normally; it throws what DeviceDescriptionFormatter.unsupported
        // builds for the value.
        throw DeviceDescriptionFormatter.unsupported(value);
    }
}
