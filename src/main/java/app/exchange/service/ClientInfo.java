/*
 * Marker type with no members; ExchangeServiceBuilder casts it to SyncContext.
 */
package app.exchange.service;

public interface ClientInfo {
}
