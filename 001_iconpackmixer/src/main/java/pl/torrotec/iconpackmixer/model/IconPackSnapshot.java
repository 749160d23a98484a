package pl.torrotec.iconpackmixer.model;

/**
 * The header that stands above one app's icons in the select list.
 */
public class IconPackSnapshot {
    private final IconPackInfo info;

    public IconPackSnapshot(IconPackInfo info) {
        this.info = info;
    }

    public String getPackageName() {
        return info.getPackageName();
    }
}
