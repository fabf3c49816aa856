/*
 * Contract for anything that can erase its own stored data on request.
 */
package app.cleanup;

public abstract interface Clearable
{
   public abstract void clear();
}
