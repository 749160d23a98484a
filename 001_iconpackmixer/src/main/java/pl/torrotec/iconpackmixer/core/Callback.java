/*
 * One-method consumer that receives a single value of type T.
 */
package pl.torrotec.iconpackmixer.core;

public interface Callback<T>
{
  void accept(T value);
}
