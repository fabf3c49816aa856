/*
 * Declares one method that supplies an EwsConnection as a raw type.
 */
package app.sync2;

import app.exchange.service.EwsConnection;

public interface ConnectionFactory
{
    EwsConnection createConnection();
}
