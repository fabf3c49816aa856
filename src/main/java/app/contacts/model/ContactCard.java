/*
 * Builds a contact card from JSON: name, uri, an optional image and a timestamp, plus a density
 * bucket taken from the name's match against UiUtils.dpiFilePattern.
 */
package app.contacts.model;

import launcher.util.UiUtils;
import launcher.util.UiUtils.DensityBucket;

import java.util.regex.Matcher;

import org.json.JSONObject;

public class ContactCard {
    public String name;
    public long timestamp;
    public DensityBucket type;

    public String uri;

    public String image;

    public ContactCard(JSONObject extractedContact) {
        this.name = extractedContact.optString("name");
        this.uri = extractedContact.optString("uri");
        this.image = extractedContact.optString("image", null);
        this.timestamp = extractedContact.optLong("timeStamp");

        String img = this.name;
        Matcher m = UiUtils.dpiFilePattern.matcher(img);
        String scale = m.find() ? m.group(1) : null; // null handled by the catch below
        DensityBucket dpi;
        try {
            // No match leaves scale null, so toUpperCase throws NullPointerException; matched text
            // that names no DensityBucket constant makes valueOf throw; both end as UNKNOWN.
            dpi = DensityBucket.valueOf(scale.toUpperCase());
        } catch (NullPointerException | IllegalArgumentException e) {
            dpi = DensityBucket.UNKNOWN;
        }
        this.type = dpi;
    }
}
