/*
 * Finds uemappstore links in text and renders each one as an anchor element whose href and visible
 * text are both the HTML-escaped link.
 */
package app.html.spans;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UemStoreLinkRule extends LinkifierBase {

	/**
	 * Matching stops at the first whitespace, so trailing punctuation such as a period stays part
	 * of the link.
	 */
	public final static Pattern UEM_STORE_PATTERN = Pattern.compile("uemappstore://\\S*");
	
	@Override
	public boolean addSpans(final String html, final List<LinkSpan> unseen) {
		Matcher mat = UEM_STORE_PATTERN.matcher(html);
		boolean foundOne = false;
		while (mat.find()) {
			LinkSpan.addSpan(unseen, mat.start(), mat.end(), this);
			foundOne = true;
		}
		return foundOne;
	}

	@Override
	public String toHtml(final String html, final LinkSpan spe) {
		String link = escapeHtml(spanText(html, spe));
		return "<a href='" + link + "'>" + link + "</a>";
	}

	private static String escapeHtml(final String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				// Escaping the single quote keeps a link from closing the single-quoted href
				// attribute that toHtml writes.
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

}
