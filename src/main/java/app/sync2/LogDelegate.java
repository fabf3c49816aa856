/*
 * Declares an empty interface that LogBridge accepts as its delegate.
 */
package app.sync2;

public interface LogDelegate
{
}
