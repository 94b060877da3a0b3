package unnamed;

import android.content.res.AssetManager;

/**
 * Object material
 */
public class Material {

    /** The material name */
    public String name;
    /** Ambient color */
    public FloatQuad ambientColor;
    /** Diffuse color */
    public FloatQuad diffuseColor;
    /** Specular color */
    public FloatQuad specularColor;
    /** Material transparency */
    public float opacity;
    /** Specular highlight intensity */
    public float shininess;
    /** Method of shading */
    ShadingMode shading;

    /** Path to diffuse texture */
    public String diffusePath;
    /** Path to bump texture */
    public String bumpPath;
    /** Path to specular highlight map */
    public String specularPath;

    public String auxPath1;
    public String auxPath2;
    public String auxPath3;

    /** Diffuse texture */
    public TextureHelper diffuseTexture;
    /** Bump texture */
    public TextureHelper bumpTexture;
    /** Specular texture */
    public TextureHelper specularTexture;

    /** Mask texture */
    public TextureHelper maskTexture;
    /** Is there a mask texture (ends with "_mask.jpg") */
    public boolean hasMask;
    /** Path to mask texture */
    public String maskPath;


    /** Shading enumeration */
    public enum ShadingMode {

        // Illum Type 0 – Color on and Ambient off
        COLOR_ON_AMBIENT_OFF,

        // Illum Type 1 – Color on and Ambient on
        COLOR_ON_AMBIENT_ON,

        // Illum Type 2 – Highlight on
        HIGHLIGHT_ON,

        // Illum Type 3 – Reflection on and Ray trace on
        REFLECTION_ON_RAYTRACE_ON,

        // Illum Type 4 – Transparency: Glass on, Reflection: Ray trace on
        GLASS_ON_RAYTRACE_ON,

        // Illum Type 5 – Reflection: Fresnel on and Ray trace on
        FRESNEL_ON_RAYTRACE_ON,

        // Illum Type 6 – Transparency: Refraction on
        // Reflection: Fresnel off and Ray trace on
        REFRACTION_ON_FRESNEL_OFF_RAYTRACE_ON,

        // Illum Type 7 – Transparency: Refraction on
        // Reflection: Fresnel on and Ray trace on
        REFRACTION_ON_FRESNEL_ON_RAYTRACE_ON,

        // Illum Type 8 – Reflection on and Ray trace off
        REFLECTION_ON_RAYTRACE_OFF,

        // Illum Type 9 – Transparency: Glass on,
        // Reflection: Ray trace off
        GLASS_ON_RAYTRACE_OFF,

        // Illum Type 10 – Casts shadows onto invisible surfaces
        SHADOWS_AS_SURFACES
    }

    /**
     * Constructor
     */
	public Material(String materialName) {

		// All paths start empty, so loadTextures can test their length instead of checking for
		// null.
		name = materialName;
		ambientColor = new FloatQuad();
		diffuseColor = new FloatQuad();
		// Specular starts black with alpha 1, while ambient and diffuse start as all-zero quads.
		specularColor = new FloatQuad(0.0f, 0.0f, 0.0f, 1.0f);
		opacity = 1.0f;

        shininess = 10;
        shading = ShadingMode.HIGHLIGHT_ON;

        bumpPath = new String();
        diffusePath = new String();
        specularPath = new String();

        auxPath1 = new String();
        auxPath2 = new String();
        auxPath3 = new String();
		
		hasMask = false;
        maskPath = new String();
	}

    /**
     * Set diffuse texture
     *
     * @param assetManager Asset manager
     * @param path Path to texture
     */
    public void setDiffuseTexture(AssetManager assetManager, String path){

        // Only records the path. The texture itself is loaded later by loadTextures.
        diffusePath = path;
        hasMask = false;

        // Only .jpg textures look for a companion mask. For example, "wood.jpg" checks for
        // "wood_mask.jpg"; the 4 characters removed are the ".jpg" suffix.
        if (diffusePath.endsWith(".jpg")){

			maskPath = diffusePath.substring(0, diffusePath.length() - 4) + "_mask.jpg";

            if (PluginChecker.assetExists(assetManager, maskPath)){

				hasMask = true;
			}
		}
    }

    /**
     * Set bump texture
     *
     * @param assetManager Android asset manager
     * @param path Path to texture
     */
    public void setBumpTexture(AssetManager assetManager, String path){

        // Only records the path. The texture is loaded later by loadTextures.
        bumpPath = path;
    }

    /**
     * Set specular texture
     *
     * @param assetManager Android asset manager
     * @param path Path to texture
     */
    public void setSpecularTexture(AssetManager assetManager, String path){

        // Only records the path. The texture is loaded later by loadTextures.
        specularPath = path;
    }

    /**
     * Load textures
     *
     * @param assetManager Android asset manager
     *
     */
    public void loadTextures(AssetManager assetManager) {

        // A slot is reloaded whenever its path is non-empty. The old texture is released first so
        // its GL resources are not kept alongside the new one.
        if (diffusePath.length() > 0) {

            if (null != diffuseTexture) {

                diffuseTexture.releaseAll();
                diffuseTexture = null;
            }

            diffuseTexture = new TextureHelper();
            // The last argument is the inverse of hasMask, so a masked diffuse texture loads with
            // that flag off.
            diffuseTexture.loadFromAssets(assetManager, diffusePath, 0.0f, false, !hasMask);

            if (hasMask) {

                if (null != maskTexture) {

                    maskTexture.releaseAll();
                    maskTexture = null;
                }

                maskTexture = new TextureHelper();
                // The mask loads with every flag off, unlike bump and specular, which pass true
                // last.
                maskTexture.loadFromAssets(assetManager, maskPath, 0.0f, false, false);
            }
        }

        if (bumpPath.length() > 0) {

            if (null != bumpTexture) {

                bumpTexture.releaseAll();
                bumpTexture = null;
            }

            bumpTexture = new TextureHelper();
            bumpTexture.loadFromAssets(assetManager, bumpPath, 0.0f, false, true);
        }

        if (specularPath.length() > 0) {

            if (null != specularTexture) {

                specularTexture.releaseAll();
                specularTexture = null;
            }

            specularTexture = new TextureHelper();
            specularTexture.loadFromAssets(assetManager, specularPath, 0.0f, false, true);
        }
    }

    /**
     * Release all textures
     */
    public void releaseTextures(){

        // Each reference is nulled after release, so a repeated call or a later loadTextures does
        // not release the same texture twice.
        if (null != diffuseTexture) {

            diffuseTexture.releaseAll();
            diffuseTexture = null;
        }

        if (null != maskTexture) {

            maskTexture.releaseAll();
            maskTexture = null;
        }

        if (null != bumpTexture) {

            bumpTexture.releaseAll();
            bumpTexture = null;
        }

        if (null != specularTexture) {

            specularTexture.releaseAll();
            specularTexture = null;
        }
	}
}
