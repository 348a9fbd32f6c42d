/*
 * Loading the class registers a four-level FieldTag map through Strings.register.
 */
package app.codec;

import encoding.ValueEncoder;
import formatting.DeviceDescriptionFormatter;
import helpers.Strings;

public final class NestedEncoder4 implements ValueEncoder {

    public static final NestedEncoder4 INSTANCE = new NestedEncoder4();

    static {
        // RouteLaunchRunnable(1) sits innermost, wrapped in turn by nested levels numbered 2, 3
        // and 4.
        Class<FieldTag> type = FieldTag.class;
        Strings.register(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, new RouteLaunchRunnable(1)),
                2)), 3)), 4)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode never returns normally; it throws whatever DeviceDescriptionFormatter.unsupported
        // builds.
        throw DeviceDescriptionFormatter.unsupported(value);
    }
}
