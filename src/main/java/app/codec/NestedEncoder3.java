/*
 * Loading the class registers a three-level FieldTag map through Strings.register.
 */
package app.codec;

import encoding.ValueEncoder;
import formatting.DeviceDescriptionFormatter;
import helpers.Strings;

public final class NestedEncoder3 implements ValueEncoder {

    public static final NestedEncoder3 INSTANCE = new NestedEncoder3();

    static {
        // RouteLaunchRunnable(1) sits innermost, wrapped by nested levels 2 and then 3.
        Class<FieldTag> type = FieldTag.class;
        Strings.register(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, Strings.nested(
                Strings.mapOf(type, new RouteLaunchRunnable(1)),
                2)), 3)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode never returns normally; it throws what unsupported builds.
        throw DeviceDescriptionFormatter.unsupported(value);
    }
}
