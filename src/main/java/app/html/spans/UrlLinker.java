/*
 * Finds phone-number matches in HTML text and turns them into link spans rendered as tel: anchors.
 * Each phone match is tested against the scanner's link matcher and the nearest angle brackets,
 * and is dropped if it lies inside a link or a tag. It is also dropped if it is wholly a date.
 */
package app.html.spans;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import text.pattern.Span;
import text.pattern.TextScanner;

public class UrlLinker extends LinkifierBase {

    @Override
    public boolean addSpans(String text, List<LinkSpan> spans) {
        boolean didFindSpan = false;
        TextScanner scanner = new TextScanner(text);

        ArrayList<Span> urlSpans = new ArrayList<>();
        // Primes the link matcher with its first match, so both matchers can move forward in step.
        scanner.linkMatcher.find();
        while (true) {
            // Continue searching right after the previous match.
            boolean found = scanner.phoneMatcher.matcher.find(scanner.phoneMatcher.end);
            if (found) {
                // The stored end is where the next find resumes, so matches never overlap or
                // repeat.
                scanner.phoneMatcher.start = scanner.phoneMatcher.matcher.start();
                scanner.phoneMatcher.end = scanner.phoneMatcher.matcher.end();
            }
            if (!found) {
                break;
            }
            // Skips links that end before this match starts. After this, any remaining link ends
            // at or after the match start.
            while (scanner.linkMatcher.found && scanner.phoneMatcher.start > scanner.linkMatcher.end) {
                scanner.linkMatcher.find();
            }

            boolean isPhoneNumberValid = true;
            String phoneNumber = scanner.phoneMatcher.matcher.group();

            // Check if this match is inside a link or inside an opening or closing tag.
            // If it is, then it is not a valid phone/date number. For example,
            // 1111-1111 inside <img src="1111-1111.gif">
            boolean isWithinOpenOrCloseTag = false;
            // Given the loop above, a link that starts at or before the match end must overlap the
            // match.
            if (scanner.linkMatcher.found && scanner.phoneMatcher.end >= scanner.linkMatcher.start) {
                isWithinOpenOrCloseTag = true;
            } else {
                int offset = scanner.phoneMatcher.start;
                char firstBracketType = ' ';
                // Walks back from the match start to the nearest bracket, which tells whether the
                // match sits in tag text or in content.
                for (int n = offset; n >= 0; --n) {
                    char ch = scanner.text.charAt(n);
                    if (ch == '<') {
                        firstBracketType = '<';
                        break;
                    } else if (ch == '>') {
                        firstBracketType = '>';
                        break;
                    }
                }
                switch (firstBracketType) {
                default:
                case ' ':
                    // No characters < or > were found.
                    isWithinOpenOrCloseTag = false;

                    // Look for tag ending ">" after this index.
                    boolean validClosingTagFound = false;
                    // With no earlier bracket, a '>' reached before any '<' means the text opens
                    // inside a tag. In the text 1111-1111.gif">, for example, the match is
                    // rejected.
                    for (int n = offset + phoneNumber.length(), nt = scanner.text.length(); n < nt; ++n) {
                        char ch = scanner.text.charAt(n);
                        if (ch == '>') {
                            validClosingTagFound = true;
                            break;
                        } else if (ch == '<') {
                            break;
                        }
                    }
                    if (validClosingTagFound) {
                        isWithinOpenOrCloseTag = true;
                    }
                    break;
                case '<':
                    // First bracket encountered was <.
                    isWithinOpenOrCloseTag = true;
                    break;
                // The nearest bracket closes a tag, so the match is ordinary content.
                case '>':
                    // First bracket encountered was >.
                    isWithinOpenOrCloseTag = false;
                    break;
                }
            }
            if (isWithinOpenOrCloseTag) {
                // Phone numbers can't be in the middle of an HTML tag.
                isPhoneNumberValid = false;
            }

            if (isPhoneNumberValid) {
                // Check if it looks like a date.
                Matcher dateMatcher = TextScanner.DATE_PATTERN.matcher(phoneNumber);
                // Only a date spanning the entire match rejects it. A partial date match keeps the
                // number.
                if (dateMatcher.find() && dateMatcher.start() == 0 && dateMatcher.end() == phoneNumber.length()) {
                    isPhoneNumberValid = false;
                }
            }

            if (isPhoneNumberValid) {
                urlSpans.add(new Span(phoneNumber, scanner.phoneMatcher.start, scanner.phoneMatcher.end));
            }
        }

        // Spans are added only after the scan, and the method returns true only when at least one
        // number was kept.
        for (Span span : urlSpans) {
            LinkSpan.addSpan(spans, span.start, span.end, this);
            didFindSpan = true;
        }
        return didFindSpan;
    }

    @Override
    public String toHtml(String text, LinkSpan link) {
        String url = spanText(text, link);
        // Only the href value goes through forHref; the visible link text is the raw span text.
        return "<a href='" + "tel:" + UrlUtils.INSTANCE.forHref(url) + "'>" + url + "</a>";
    }
}
