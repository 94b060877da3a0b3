/*
 * Registers GLSL vertex and fragment sources under program names in ShaderLoader's vertex and
 * fragment source maps. Each of the five names gets both sources. The attribute and uniform names
 * inside each source must match the strings the drawing code passes to addAttribute and
 * addUniform, as BackgroundSettings does for "background". Float uniforms such as u_Invert and
 * u_HasMask act as flags and count as on when above 0.
 */
package unnamed;

// registers the GLSL vertex and fragment sources of each shader program by name
public class ShaderRegistry {
    public static void registerShaders() {
        // Scales texture coordinates around the centre: a * s + (1 - s) / 2. With s = 0.5, the
        // range 0..1 maps to 0.25..0.75, the middle half of the image. With s = 1 the coordinates
        // are unchanged.
        ShaderLoader.vertexSources.put(
            "background",
            "precision mediump float;\n"+
            "attribute vec3      a_Position;\n"+
            "attribute vec2      a_Texture;\n"+
            "uniform mat4        u_ProjectionView;\n"+
            "uniform vec2        u_AspectRatio;\n"+
            "varying vec2        vTextureCoord;\n"+
            "void main() {\n"+
            "    vTextureCoord = a_Texture * u_AspectRatio + ( 1.0 - u_AspectRatio ) / 2.0;\n"+
            "\tgl_Position =  u_ProjectionView * vec4( a_Position, 1.0 );\n"+
            "}"
        );
        // Outputs the sampled texel as it is, including its alpha.
        ShaderLoader.fragmentSources.put(
            "background",
            "precision mediump float;\n"+
            "uniform sampler2D u_TextureDiffuse;\n"+
            "varying vec2        vTextureCoord;\n"+
            "void main() {\n"+
            "    vec4 color = texture2D( u_TextureDiffuse, vTextureCoord );\n"+
            "\tgl_FragColor = color;\n"+
            "}"
        );
        // Passes the texture coordinates through and projects the position unchanged.
        ShaderLoader.vertexSources.put(
            "clockface",
            "precision mediump float;\n"+
            "uniform mat4        u_ProjectionView;\n"+
            "attribute vec3      a_Position;\n"+
            "attribute vec2      a_Texture;\n"+
            "varying vec2        vTextureCoord;\n"+
            "void main() {\n"+
            "    vTextureCoord = a_Texture;\n"+
            "\tgl_Position =  u_ProjectionView * vec4( a_Position, 1.0 );\n"+
            "}"
        );
        // With a mask, alpha is the mask's red channel times (1 - u_Transparency), so a mask of
        // 0.8 with transparency 0.25 gives 0.6. Without a mask, texels with all channels below
        // 0.025 are discarded, so near-black acts as a transparent key. Invert flips only rgb.
        ShaderLoader.fragmentSources.put(
            "clockface",
            "precision mediump float;\n"+
            "uniform sampler2D u_TextureDiffuse;\n"+
            "uniform sampler2D u_TextureDiffuseMask;\n"+
            "uniform float u_HasMask;\n"+
            "uniform float u_Transparency;\n"+
            "uniform float u_Invert;\n"+
            "varying vec2        vTextureCoord;\n"+
            "void main() {\n"+
            "    vec4 color = texture2D( u_TextureDiffuse, vTextureCoord );\n"+
            "    if ( u_HasMask > 0.0 ) {\n" +
            "        float alpha = texture2D( u_TextureDiffuseMask, vTextureCoord ).r;\n" +
            "        if ( u_Invert > 0.0 ) {\n"+
            "            gl_FragColor = vec4( 1.0 - color.rgb, alpha * ( 1.0 - u_Transparency ) );\n" +
            "            return;\n" +
            "        }\n"+
            "        gl_FragColor = vec4( color.rgb, alpha * ( 1.0 - u_Transparency ) );\n" +
            "        return;\n" +
            "    }\n"+
            "    if ( color.r < 0.025 && color.g < 0.025 && color.b < 0.025 ) {\n"+
            "        discard;\n"+
            "        return;\n"+
            "    }\n"+
            "    if ( u_Invert > 0.0 ) {\n"+
            "        gl_FragColor = vec4( 1.0 - color.rgb, color.a * ( 1.0 - u_Transparency ) );\n" +
            "        return;\n" +
            "    }\n"+
            "\tgl_FragColor = vec4( color.rgb, color.a * ( 1.0 - u_Transparency ) );\n"+
            "}"
        );
        // Rotates the vertex's x and y about the model origin by u_RotationAngle, in radians as
        // GLSL cos and sin take. It then offsets by u_Position and keeps z. At an angle of pi/2
        // the point (1, 0) moves to (0, 1).
        ShaderLoader.vertexSources.put(
            "arrow",
            "precision mediump float;\n"+
            "uniform mat4        u_ProjectionView;\n"+
            "uniform float       u_RotationAngle;\n"+
            "uniform vec2        u_Position;\n"+
            "attribute vec3      a_Position;\n"+
            "attribute vec2      a_Texture;\n"+
            "//uniform vec3        u_Position;\n"+
            "varying vec2        vTextureCoord;\n"+
            "void main() {\n"+
            "    vTextureCoord = a_Texture;\n"+
            "    vec2 newPos = vec2(\n"+
            "        a_Position.x * cos( u_RotationAngle ) - a_Position.y * sin( u_RotationAngle ),\n"+
            "        a_Position.x * sin( u_RotationAngle ) + a_Position.y * cos( u_RotationAngle )\n"+
            "    );\n"+
            "\tgl_Position =  u_ProjectionView * vec4( newPos + u_Position, a_Position.z, 1.0 );\n"+
            "}"
        );
        // Invert flips rgb and keeps the texel's alpha.
        ShaderLoader.fragmentSources.put(
            "arrow",
            "precision mediump float;\n"+
            "uniform sampler2D u_TextureDiffuse;\n"+
            "uniform float u_Invert;\n"+
            "varying vec2        vTextureCoord;\n"+
            "void main() {\n"+
            "    vec4 color = texture2D( u_TextureDiffuse, vTextureCoord );\n"+
            "    if ( u_Invert > 0.0 ) {\n"+
            "        gl_FragColor = vec4( 1.0 - color.rgb, color.a );\n" +
            "        return;\n" +
            "    }\n"+
            "\tgl_FragColor = color;\n"+
            "}"
        );
        // Texture coordinates are u_TexScale * a_Texture - u_TextureOffset. The position is
        // rotated, scaled by u_ScaleLocal, offset by subtracting u_Position, and then multiplied
        // by u_Scale. At angle 0, an x of 1 with ScaleLocal 2, Position 0.5 and Scale 3 gives 3 *
        // (2 - 0.5) = 4.5.
        ShaderLoader.vertexSources.put(
            "obj_part_ex",
            "uniform mat4        u_ProjectionView;\n"+
            "uniform float       u_RotationAngle;\n"+
            "uniform vec2        u_TextureOffset;\n"+
            "uniform vec3        u_Position;\n"+
            "uniform vec3        u_Scale;\n"+
            "uniform vec2        u_ScaleLocal;\n"+
            "uniform vec2        u_TexScale;\n"+
            "\n" +
            "attribute vec3      a_Position;\n"+
            "attribute vec2      a_Texture;\n"+
            "\n" +
            "varying vec2        vTextureCoord;\n"+
            "\n" +
            "void main() {\n"+
            "    vTextureCoord = u_TexScale * a_Texture - u_TextureOffset;\n"+
            "    vec2 newPos = vec2(\n"+
            "        a_Position.x * cos( u_RotationAngle ) - a_Position.y * sin( u_RotationAngle ),\n"+
            "        a_Position.x * sin( u_RotationAngle ) + a_Position.y * cos( u_RotationAngle )\n"+
            "    );\n"+
            "\tgl_Position =  u_ProjectionView * vec4( u_Scale.x * ( u_ScaleLocal.x * newPos.x - u_Position.x ),\n"+
            "\t                                        u_Scale.y * ( u_ScaleLocal.y * newPos.y - u_Position.y ),\n"+
            "\t                                        a_Position.z - u_Position.z, 1.0 );\n"+
            "}"
        );
        // Flips v before sampling the texture and the mask. A u_Color red value above -0.01
        // replaces the rgb but keeps the texel alpha, so a negative red keeps the texture's
        // colour. u_Alpha scales the mask alpha or the texel alpha, and invert flips rgb last.
        ShaderLoader.fragmentSources.put(
            "obj_part_ex",
            "precision highp float;\n"+
            "uniform float\t\tu_Alpha;\n" +
            "uniform sampler2D u_TextureDiffuse;\n"+
            "uniform sampler2D u_TextureDiffuseMask;\n"+
            "uniform float u_HasMask;\n"+
            "uniform float u_Invert;\n"+
            "uniform vec3 u_Color;\n"+
            "varying vec2        vTextureCoord;\n"+
            "void main() {\n"+
            "    vec2 coord = vec2( vTextureCoord.x, 1.0 - vTextureCoord.y );\n" +
            "    vec4 color = texture2D( u_TextureDiffuse, coord );\n"+
            "    /*if ( color.r < 0.05 && color.g < 0.05 && color.b < 0.05 ) {\n"+
            "        discard;\n"+
            "        return;\n"+
            "    }*/\n"+
            "    if ( u_Color.r > -0.01 ) {\n"+
            "        color = vec4( u_Color, color.a );\n"+
            "    }\n"+
            "    if ( u_HasMask > 0.0 ) {\n" +
            "        float alpha = texture2D( u_TextureDiffuseMask, coord ).r;\n" +
            "        if ( u_Invert > 0.0 ) {\n"+
            "            gl_FragColor = vec4( 1.0 - color.rgb, alpha * u_Alpha );\n" +
            "            return;\n" +
            "        }\n"+
            "        gl_FragColor = vec4( color.rgb, alpha * u_Alpha );\n" +
            "        return;\n" +
            "    }\n"+
            "    color.a *= u_Alpha;\n" +
            "    if ( u_Invert > 0.0 ) {\n"+
            "        gl_FragColor = vec4( 1.0 - color.rgb, color.a );\n" +
            "        return;\n" +
            "    }\n"+
            "\tgl_FragColor = color;\n"+
            "}"
        );
        // Passes the texture coordinates through and projects the position unchanged.
        ShaderLoader.vertexSources.put(
            "date",
            "precision mediump float;\n" +
            "\n" +
            "uniform mat4        u_ProjectionView;\n"+
            "attribute vec3      a_Position;\n"+
            "attribute vec2      a_Texture;\n"+
            "varying vec2        vTextureCoord;\n"+
            "\n" +
            "void main() {\n"+
            "    vTextureCoord = a_Texture;\n"+
            "\tgl_Position =  u_ProjectionView * vec4( a_Position, 1.0 );\n"+
            "}"
        );
        // Inverts the texel and uses its red channel as coverage, so dark texels become opaque in
        // u_Color. A red of 0.2 with a colour alpha of 1 and transparency 0.5 gives alpha 0.8 *
        // 0.5 = 0.4. Invert flips only u_Color's rgb.
        ShaderLoader.fragmentSources.put(
            "date",
            "precision mediump float;\n" +
            "\n" +
            "uniform sampler2D u_TextureDiffuse;\n"+
            "uniform float u_Transparency;\n" +
            "uniform float u_Invert;\n"+
            "uniform vec4 u_Color;\n" +
            "\n" +
            "varying vec2        vTextureCoord;\n"+
            "\n" +
            "void main() {\n"+
            "    vec4 color = 1.0 - texture2D( u_TextureDiffuse, vTextureCoord );\n"+
            "    if ( u_Invert > 0.0 ) {\n"+
            "        gl_FragColor = vec4( 1.0 - u_Color.rgb, color.r * u_Color.a * ( 1.0 - u_Transparency ) );\n" +
            "        return;\n" +
            "    }\n"+
            "\tgl_FragColor = vec4( u_Color.rgb, color.r * u_Color.a * ( 1.0 - u_Transparency ) );\n"+
            "}"
        );
    }
}
