/*
 * Empty interface with no members; Registry exposes an anonymous implementation.
 */
package app.registry;

public interface Provider {
}
