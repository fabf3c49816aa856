package b.b.b.a;

import org.xmlpull.v1.XmlPullParser;

/**
 * String building helpers of AppHelpers' XML value and parcel readers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(String.valueOf(start));
    }

    public static StringBuilder concatBuilder(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static String concat(String first, String second, String third) {
        return concatBuilder(first, second, third).toString();
    }

    public static String join(String first, String second) {
        return first + second;
    }

    /** The message followed by the parser's position. */
    public static String appendParserInfo(XmlPullParser parser, StringBuilder message) {
        return message.append(parser.getPositionDescription()).toString();
    }

    public static void appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
    }

    public static String appendAndBuild(StringBuilder builder, String... parts) {
        appendAll(builder, parts);
        return builder.toString();
    }

    /** The prefix followed by the number; capacity is the builder's starting size. */
    public static String withNumber(int capacity, String prefix, int number) {
        return new StringBuilder(capacity).append(prefix).append(number).toString();
    }
}
