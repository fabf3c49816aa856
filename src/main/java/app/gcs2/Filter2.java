/*
 * Generic one-method predicate used to test HTML attribute values.
 */
package app.gcs2;

public abstract interface Filter2<T>
{
  public abstract boolean accept(T paramT);
}
