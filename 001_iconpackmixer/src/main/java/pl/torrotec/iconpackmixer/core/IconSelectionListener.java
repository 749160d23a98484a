package pl.torrotec.iconpackmixer.core;

/**
 * Hears each change of the shared icon selection.
 */
public interface IconSelectionListener {
    void onSelectionChanged();
}
