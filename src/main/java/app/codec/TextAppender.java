/*
 * Appends one value to a StringBuilder, choosing how to turn it into text.
 */
package app.codec;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

public abstract class TextAppender {

    public static void appendValue(StringBuilder $this$appendElement, Object value, Function1 transform) throws IOException {
        // A non-null transform takes precedence: its result is cast to CharSequence, so it must
        // return text or null.
        if (transform != null) {
            ((Appendable) $this$appendElement).append((CharSequence) transform.invoke(value));
            return;
        }

        boolean isNull = (value == null);
        boolean isCharSequence = (value instanceof CharSequence);

        // Null is appended as the text null, a Character goes in as one char, and anything else
        // through toString, so Integer 5 becomes "5".
        if (isNull || isCharSequence) {
            ((Appendable) $this$appendElement).append((CharSequence) value);
        } else if (value instanceof Character) {
            ((Appendable) $this$appendElement).append(((Character) value).charValue());
        } else {
            Object v = value;
            String s = v.toString();
            ((Appendable) $this$appendElement).append((CharSequence) s);
        }
    }
}
