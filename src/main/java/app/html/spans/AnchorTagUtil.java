/*
 * Holds a case-insensitive pattern for anchor elements that carry an href, and normalises
 * uemappstore links by dropping every slash after the scheme; other targets come back unchanged.
 */
package app.html.spans;

import java.util.regex.Pattern;

public final class AnchorTagUtil {

	public final static Pattern ANCHOR_PATTERN = Pattern.compile("<\\s*a[^>]*\\s+href\\s*=[\\s\\S]+?<\\s*/\\s*a\\s*>", Pattern.CASE_INSENSITIVE);

    public final String extractUemStoreLink(String target){
        if (target.startsWith("uemappstore://")){
            // keep only what follows the scheme, without any slashes
            String path = target;
            int start = target.indexOf("uemappstore://");
            if (start != -1) {
                path = target.substring(start + "uemappstore://".length());
            }
            return "uemappstore://" + path.replace("/", "");
        } else {
            return target;
        }
    }

}
