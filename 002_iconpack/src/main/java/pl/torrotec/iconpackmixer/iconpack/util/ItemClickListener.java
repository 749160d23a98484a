/*
 * Callback that receives the item a user tapped in a list.
 */
package pl.torrotec.iconpackmixer.iconpack.util;

public interface ItemClickListener<T> {
    void onItemClicked(T item);
}
