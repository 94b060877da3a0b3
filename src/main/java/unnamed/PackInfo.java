/*
 * Record of one clock pack; an empty packageName marks a pack bundled in the app's own assets.
 */
package unnamed;

public class PackInfo {
    public String packName;
    public String price = "$1.00";
    public boolean unlocked = false;
    public boolean selected = false;
    public String packageName = "";
}
