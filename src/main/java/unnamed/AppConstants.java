package unnamed;

public class AppConstants {
    protected static String publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";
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
