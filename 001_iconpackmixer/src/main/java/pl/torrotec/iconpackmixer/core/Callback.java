package pl.torrotec.iconpackmixer.core;

public abstract interface Callback<T>
{
  public abstract void accept(T value);
}
