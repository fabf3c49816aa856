/*
 * Holds a public value of type V and an abstract perform() action.
 */
package app.viewmodel;

abstract public class Holder<V> {

  public V value;

  public abstract void perform();

}
