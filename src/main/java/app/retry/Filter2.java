/*
 * Callback that decides whether a value is accepted; ACCEPT_ALL accepts everything.
 */
package app.retry;

public interface Filter2<T> {
    Filter2 ACCEPT_ALL = new Filter2() {
        @Override
        public boolean accept(Object value) {
            return true;
        }
    };

    boolean accept(T value);
}
