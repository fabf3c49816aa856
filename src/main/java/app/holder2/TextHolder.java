/*
 * Mutable holder for a single String, set by the constructor and publicly reassignable.
 */
package app.holder2;

public class TextHolder {
    public String text = null;

    public TextHolder(String text) {
        this.text = text;
    }
}
