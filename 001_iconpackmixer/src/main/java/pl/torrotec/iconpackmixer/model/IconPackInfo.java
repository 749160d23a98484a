package pl.torrotec.iconpackmixer.model;

/**
 * One icon of an installed icon pack for one installed app: name is the pack's drawable, packageName
 * the app it is drawn for, appLabel the app's label and iconPackPackageName the pack's package
 * name.
 */
public class IconPackInfo {
    private String name;
    private String packageName;
    private String appLabel;
    private String iconPackPackageName;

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

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getIconPackPackageName() {
        return iconPackPackageName;
    }

    public void setIconPackPackageName(String iconPackPackageName) {
        this.iconPackPackageName = iconPackPackageName;
    }

    /**
     * The image URI that IconPackImageDownloader loads: iconPack://<pack package>:<drawable name>.
     */
    public String toUri() {
        return "iconPack://" + iconPackPackageName + ":" + name;
    }
}
