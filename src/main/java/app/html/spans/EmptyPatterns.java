/*
 * Holds one shared pattern matching a run of whitespace.
 */
package app.html.spans;

import java.util.regex.Pattern;

public final class EmptyPatterns {
	public static final Pattern EMPTY_PATTERN = Pattern.compile("\\s+");
}
