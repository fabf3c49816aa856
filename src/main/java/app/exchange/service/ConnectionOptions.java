/*
 * Declares a public class with no fields, constructors or methods.
 */
package app.exchange.service;

public class ConnectionOptions
{
}
