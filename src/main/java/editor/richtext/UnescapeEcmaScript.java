/*
 * Runs commons-lang's UNESCAPE_ECMASCRIPT translator over a string one position at a time,
 * collecting the output in a StringWriter. A null input gives null. Wherever the translator
 * consumes nothing, the original character is copied unchanged.
 */
package editor.richtext;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.StringEscapeUtils;
import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Objects;

/**
 * Callable wrapper around StringEscapeUtils.unescapeEcmaScript, taking and returning a String.
 */
public final class UnescapeEcmaScript
implements Function1<String, String> {
    public static final UnescapeEcmaScript INSTANCE = new UnescapeEcmaScript();

    @Override
    public String invoke(String input) {
        CharSequenceTranslator translator = StringEscapeUtils.UNESCAPE_ECMASCRIPT;
        Objects.requireNonNull(translator);
        String result;
        if (input == null) {
            result = null;
        } else {
            try {
                // The length is only a starting capacity; the writer grows as needed.
                StringWriter writer = new StringWriter(input.length() * 2);
                int length = input.length();
                int index = 0;
                while (index < length) {
                    // translate returns how many code points it consumed at index and writes any
                    // replacement; for example, at a backslash followed by n it writes a newline
                    // and returns 2.
                    int consumed = translator.translate(input, index, writer);
                    if (consumed == 0) {
                        // Not translated: copy the character, keeping surrogate pairs together.
                        char current = input.charAt(index);
                        writer.write(current);
                        index++;
                        // A high surrogate is copied together with its low surrogate, so a
                        // character outside the basic plane is never split.
                        if (Character.isHighSurrogate(current) && index < length) {
                            char next = input.charAt(index);
                            if (Character.isLowSurrogate(next)) {
                                writer.write(next);
                                index++;
                            }
                        }
                        continue;
                    }
                    // The count is in code points, so each step moves one or two chars and the
                    // index stays on surrogate-pair boundaries.
                    for (int pointIndex = 0; pointIndex < consumed; pointIndex++) {
                        index += Character.charCount(Character.codePointAt(input, index));
                    }
                }
                result = writer.toString();
            } catch (IOException e) {
                // StringWriter does not perform real I/O, so the checked exception is only
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        return result;
    }
}
