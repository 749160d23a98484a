package pl.torrotec.iconpackmixer.model;

/**
 * One icon of an installed icon pack for one installed app: name is the pack's drawable, packageName
 * the app it is drawn for, iconUri the app's label and authority the pack's package name.
 */
public class IconPackInfo {
    private String name;
    private String packageName;
    private String iconUri;
    private String authority;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    /**
     * The image URI that IconPackImageDownloader loads: iconPack://<pack package>:<drawable name>.
     */
    public String toUri() {
        return "iconPack://" + authority + ":" + name;
    }
}
