/*
 * Loading the class registers a two-level FieldTag map through Strings.register.
 */
package app.codec;

import encoding.ValueEncoder;
import formatting.DeviceDescriptionFormatter;
import helpers.Strings;

public final class NestedEncoder2B implements ValueEncoder {

    public static final NestedEncoder2B INSTANCE = new NestedEncoder2B();

    static {
        // RouteLaunchRunnable(1) sits innermost, wrapped by one nested level numbered 2.
        Class<FieldTag> type = FieldTag.class;
        Strings.register(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, new RouteLaunchRunnable(1)),
                2)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode never returns normally; it throws what unsupported builds.
        throw DeviceDescriptionFormatter.unsupported(value);
    }
}
