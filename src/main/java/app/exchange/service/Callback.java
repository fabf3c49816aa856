/*
 * Single no-argument action that VersionChangeHandler runs after each version notification.
 */
package app.exchange.service;

public interface Callback {
  void run();
}
