package unnamed;

public class AppConstants {
    /**
     * A placeholder, not a key: the store's key is not part of the source. It is long enough for
     * the reordering in WallpaperRenderer.initialize, which reads past character 97.
     */
    protected static String publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_NOT_A_KEY_NOT_A_KEY_NOT_A_KEY_NOT_A_KEY_NOT_A_KEY_NOT_A_KEY_NOT_A_KEY";
    public static String[] packNames = {
            "default_pack",
            "black",
            "white_simple"
    };

    /**
     * Empty, so anything looping over extra packs sees none.
     */
    public static String[] extraPacks = {
            
    };
}
