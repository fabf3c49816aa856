/*
 * A marker interface with no methods, implemented by SharedPrefsStore.
 */
package app.prefs;

public interface PrefsStore {

}
