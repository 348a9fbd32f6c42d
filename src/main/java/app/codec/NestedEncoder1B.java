/*
 * Loading the class registers a single FieldTag map that holds RouteLaunchRunnable(1), with no
 * nesting.
 */
package app.codec;

import encoding.ValueEncoder;
import formatting.DeviceDescriptionFormatter;
import helpers.Strings;

public final class NestedEncoder1B implements ValueEncoder {

    public static final NestedEncoder1B INSTANCE = new NestedEncoder1B();

    static {
        Strings.register(
                Strings.mapOf(
                        FieldTag.class,
                        new RouteLaunchRunnable(1)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // encode never returns normally and throws the exception that unsupported builds.
        throw DeviceDescriptionFormatter.unsupported(value);
    }
}
