/*
 * An empty class that declares no fields or methods.
 */
package app.html.spans;

public class TextHelper {

}
