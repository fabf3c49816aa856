/*
 * Marker interface with no methods; EMPTY is its shared do-nothing instance.
 */
package app.gcs2;

public abstract interface NullSink
{
  public static final NullSink EMPTY = new NullSink() {};
}
