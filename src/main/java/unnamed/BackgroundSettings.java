/*
 * Holds the wallpaper background's state in statics: the source type, the bundled-texture index,
 * an image path and an ARGB colour, and draws it as a textured quad. The setters for type and
 * colour write the value to WallpaperRenderer.prefs, and the load methods read it back only when
 * asked. The colour is also copied into BaseRenderer.clearColor. applyBackground picks the image
 * source from the type, and refreshBackground re-uploads a bitmap that is still held instead of
 * loading again. The shared texture is null until an instance is built. initShader must run before
 * prepare, or prepare does nothing.
 */
package unnamed;

public class BackgroundSettings extends TexturedQuad {
    /**
     * Quality value passed with every load, from a file or from the assets.
     */
    public static float textureQuality = 0.25f;
    public static boolean needsReload = false;

    private static String[] textureNames = null;
    /**
     * Starts at 1 so that cycleTexture keeps the index at 0 until setTextureNames sets the real
     * count.
     */
    private static int textureCount = 1;
    private static int textureIndex = 0;
    private static String backgroundPath = "";
    private static int backgroundColor = 0xFF000000;
    private static int backgroundType = 1;

    public static float aspectScale = 1f;
    
    public static void setTextureNames( String[] names ) {
        textureNames = names;
        textureCount = textureNames.length;
    }
    
    public static void setBackgroundType( int type ) {
        backgroundType = type;
        WallpaperRenderer.prefs.putInteger( "backgroundType", Integer.valueOf( backgroundType ) );
    }
    
    public static int getBackgroundType() {
        return backgroundType;
    }
    
    public static int loadBackgroundType( boolean fromPrefs ) {
        // The stored preference is read only when fromPrefs is true; otherwise the in-memory type
        // is returned.
        if ( fromPrefs )
            backgroundType = WallpaperRenderer.prefs.getInteger( "backgroundType", backgroundType );
        return backgroundType;
    }
    
    public static final int getTextureIndex() {
        return textureIndex;
    }
    
    /**
     * Wraps at both ends. With a count of 3, index 2 forward becomes 0 and index 0 backward
     * becomes 2.
     */
    public static void cycleTexture( boolean forward ) {
        if ( forward ) {
            textureIndex++;
            if ( textureIndex > textureCount - 1 )
                textureIndex = 0;
        } else {
            textureIndex--;
            if ( textureIndex < 0 )
                textureIndex = textureCount - 1;
        }
    }
    
    /**
     * Stores the index as given, without clamping or writing it to prefs.
     */
    public static void setTextureIndex( int index ) {
        textureIndex = index;
    }
    
    public static void setBackgroundPath( String path ) {
        backgroundPath = path;
    }
    
    public static int getBackgroundColor() {
        return backgroundColor;
    }
    
    /**
     * For a stored 0xFF336699 the clear colour becomes red 0.2, green 0.4, blue 0.6. Alpha is
     * forced to 1 whatever the stored alpha byte holds.
     */
    public static int loadBackgroundColor( boolean fromPrefs ) {
        if ( fromPrefs ) {
            backgroundColor = WallpaperRenderer.prefs.getInteger( "backgroundColor", backgroundColor );
            // unpack the ARGB colour into the RGBA clear colour
            BaseRenderer.clearColor[2] = ( backgroundColor & 0x000000FF ) / 255f;
            BaseRenderer.clearColor[1] = ( ( backgroundColor >> 8 ) & 0x000000FF ) / 255f;
            BaseRenderer.clearColor[0] = ( ( backgroundColor >> 16 ) & 0x000000FF ) / 255f;
            BaseRenderer.clearColor[3] = 1f;
        }
        return backgroundColor;
    }
    
    /**
     * Saves the colour and updates the clear colour at once, with the same unpacking as
     * loadBackgroundColor.
     */
    public static void setBackgroundColor( int color ) {
        backgroundColor = color;
        WallpaperRenderer.prefs.putInteger( "backgroundColor", Integer.valueOf( backgroundColor ) );
        BaseRenderer.clearColor[2] = ( backgroundColor & 0x000000FF ) / 255f;
        BaseRenderer.clearColor[1] = ( ( backgroundColor >> 8 ) & 0x000000FF ) / 255f;
        BaseRenderer.clearColor[0] = ( ( backgroundColor >> 16 ) & 0x000000FF ) / 255f;
        BaseRenderer.clearColor[3] = 1f;
    }
    
    public static final String getBackgroundPath() {
        return backgroundPath;
    }
    
    public static void loadTexture( String path ) {
        texture.loadFromFile( path, textureQuality, false );
        // Reads the static TextureHelper.aspectRatio right after the load, so it takes whatever
        // value that field holds once loadFromFile returns.
        aspectScale = TextureHelper.aspectRatio;
    }
    
    // type 2 loads the image at backgroundPath, type 1 a bundled background asset
    public static void applyBackground() {
        // The asset name is one-based, so index 0 loads background1.jpg. Type 3 loads nothing.
        // Only type 2 goes through loadTexture, so only that type refreshes aspectScale.
        if ( 2 == getBackgroundType() )
            loadTexture( backgroundPath );
        else if ( 1 == getBackgroundType() )
            texture.loadFromAssets( BaseRenderer.appContext, "textures/background/background" + String.valueOf( textureIndex+1 ) + ".jpg", textureQuality, false, false );
        else if ( 3 == getBackgroundType() );
    }
    
    public static void refreshBackground() {
        // A live texture id together with a retained bitmap means only the GPU upload is redone.
        // Anything else reloads from the source.
        if ( texture.getTextureId() >= 0 && null != texture.bitmap )
            uploadBackground();
        else
            applyBackground();
    }
    
    public static void uploadBackground() {
        texture.uploadBitmap( false, false );
    }
    
    public static MessageBox logger = null;
    public static TextureHelper texture = null;

    /**
     * Depth 10 is passed to setDepth for this quad.
     */
    public BackgroundSettings() {
        // Each new instance replaces the shared static logger and texture.
        logger = new MessageBox( "Background" );
        logger.log( "Background()", false );
        setDepth( 10 );
        BackgroundSettings.texture = new TextureHelper();
    }

    private ShaderProgram shader = null;
    int projectionViewLocation = -1;
    int textureLocation = -1;
    int aspectRatioLocation = -1;

    /**
     * The attribute and uniform names must match the "background" GLSL sources. If the program is
     * missing, the locations stay -1.
     */
    public void initShader() {
        shader = WallpaperRenderer.shaders.getProgram( "background" );
        if ( null != shader ) {
            positionLocation = shader.addAttribute( "vec3", "a_Position" );
            texCoordLocation = shader.addAttribute( "vec2", "a_Texture" );
            projectionViewLocation = shader.addUniform( "mat4", "u_ProjectionView" );
            textureLocation = shader.addUniform( "sampler2D", "u_TextureDiffuse" );
            aspectRatioLocation = shader.addUniform( "vec2", "u_AspectRatio" );
        }
    }

    @Override
    public void prepare( RenderState state ) {
        if ( null != BackgroundSettings.texture && null != shader ) {
            shader.use();
            // The sampler uniform and the texture binding both use unit 0.
            shader.getUniform( textureLocation ).setInt( 0 );
            BackgroundSettings.texture.bindToUnit( textureLocation, 0 );
            shader.getUniform( projectionViewLocation ).set( state.viewProjectionMatrix );
            // crop the texture so it keeps its aspect ratio on the surface
            float ratio = (float)WallpaperRenderer.surfaceWidth / WallpaperRenderer.surfaceHeight;
            if ( ratio > 1.f ) shader.getUniform( aspectRatioLocation ).set( 1.f, ( 1.f / ratio ) * aspectScale );
            else shader.getUniform( aspectRatioLocation ).set( ( ratio * 1.f ) / aspectScale, 1.f );
        }
    }
}
