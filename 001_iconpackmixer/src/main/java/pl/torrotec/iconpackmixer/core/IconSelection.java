package pl.torrotec.iconpackmixer.core;

import java.util.ArrayList;

import pl.torrotec.iconpackmixer.model.IconPackInfo;

/**
 * The icons chosen so far, one per app: selecting an icon replaces any other icon of the same app.
 * getSelected is the live list, so adapters that hold it see every change.
 */
public class IconSelection {
    private final ArrayList<IconPackInfo> selected = new ArrayList<>();
    private final ArrayList<IconSelectionListener> listeners = new ArrayList<>();

    public ArrayList<IconPackInfo> getSelected() {
        return selected;
    }

    public boolean isSelected(IconPackInfo info) {
        return selected.contains(info);
    }

    public void select(IconPackInfo info) {
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (selected.get(i).getPackageName().equalsIgnoreCase(info.getPackageName())) {
                selected.remove(i);
            }
        }
        selected.add(info);
        notifyListeners();
    }

    public void deselect(IconPackInfo info) {
        selected.remove(info);
        notifyListeners();
    }

    public void clear() {
        selected.clear();
        notifyListeners();
    }

    public void addListener(IconSelectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Drops a listener, as a fragment does when it is destroyed.
     */
    public void removeListener(IconSelectionListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (IconSelectionListener listener : new ArrayList<>(listeners)) {
            listener.onSelectionChanged();
        }
    }
}
