/*
 * Empty type for the screen that hosts the list; the adapter casts it to its activity when a
 * report row is clicked.
 */
package app.bis.security.ui;

public interface SecurityScreen {
}
