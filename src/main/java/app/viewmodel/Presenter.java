/*
 * Marker interface typed by a Holder subtype; it declares no methods.
 */
package app.viewmodel;

public interface Presenter<P extends Holder> {

}
