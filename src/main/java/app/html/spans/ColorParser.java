/*
 * Converts CSS-style colour strings of the form rgb(r,g,b) or rgba(r,g,b,a) into an Android ARGB
 * colour int. All whitespace is removed first, so "rgb( 10, 20, 30 )" parses like "rgb(10,20,30)".
 * The rgb form gets full opacity, while the rgba form takes its fourth value as a 0–1 fraction of
 * 255. Any failure is logged and the method returns null instead of throwing.
 */
package app.html.spans;

import android.graphics.Color;

import app.gcs2.AppLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ColorParser {
    public static final Pattern RGB_PATTERN = Pattern.compile("rgb\\(([0-9]+),([0-9]+),([0-9]+)\\)");
    public static final Pattern RGBA_PATTERN = Pattern.compile("rgba\\(([0-9]+),([0-9]+),([0-9]+),([.0-9]+)\\)");

    public static Integer parseColor(String colorString) {
        String copy = colorString.replaceAll("\\s", "");
        try {
            int red, green, blue;
            int alpha = 255;
            Matcher m = RGB_PATTERN.matcher(copy);
            if (m.matches()) {
                red = Integer.valueOf(m.group(1));
                green = Integer.valueOf(m.group(2));
                blue = Integer.valueOf(m.group(3));
            } else {
                m = RGBA_PATTERN.matcher(copy);
                if (m.matches()) {
                    red = Integer.valueOf(m.group(1));
                    green = Integer.valueOf(m.group(2));
                    blue = Integer.valueOf(m.group(3));
                    // An alpha of 0.5 gives (int) 127.5 = 127, and values above 1 give results
                    // over 255.
                    alpha = (int) (Float.valueOf(m.group(4)) * 255f);
                } else {
                    throw new NumberFormatException();
                }
            }

            // All parts are non-negative, so the OR exceeds 255 exactly when some part is 256 or
            // more; for example, 256|0|0|255 is 511.
            if ((red | green | blue | alpha) > 255) {
                throw new ArithmeticException();
            }
            return Color.argb(alpha, red, green, blue);
        } catch (Exception ex) {
            AppLog.logErrorWithThrowable(null, "HtmlUtilities", AppLog.formatMessage("parseColorString: failed to parse %s", copy), ex);
        }
        return null;
    }
}
