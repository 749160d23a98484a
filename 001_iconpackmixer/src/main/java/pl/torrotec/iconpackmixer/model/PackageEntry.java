package pl.torrotec.iconpackmixer.model;

/**
 * An installed icon pack. Two entries are equal when they name the same package.
 */
public class PackageEntry {
    private String label;
    private String packageName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PackageEntry && packageName != null && packageName.equals(((PackageEntry) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
