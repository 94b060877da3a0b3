package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Static helpers that build GL shader objects and programs. Every GLES20 call needs a current GL
 * context on the calling thread.
 */
public class ShaderHelper {

    /**
     * This must be set before compileShaderFromAsset runs, since assets are read and toasts shown
     * through it.
     */
    public static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    // Loads shader code.
    public static int compileShaderFromAsset(int shaderType, String shaderFile) {
        // On an IOException this keeps whatever was read before the error, possibly nothing, and
        // that text is still compiled.
        String source = new String();
        try {   
            InputStream fileStream = appContext.getAssets().open(shaderFile);
            if (fileStream == null) {
            	Toast.makeText(appContext, "Не удалось открыть файл " + shaderFile, Toast.LENGTH_LONG).show();
            	return 0;
            }
            InputStreamReader inputStreamReader = new InputStreamReader(fileStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // The "\n" put back after each line keeps GLSL line boundaries, which preprocessor
                // directives and line-numbered error logs rely on.
                source += line + "\n";
            }   
            bufferedReader.close();
            inputStreamReader.close();
            fileStream.close();
        }
        catch (final IOException e) {
            // Programs are built on the GL thread, which has no Looper, so the main thread shows
            // the toast.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(appContext, "Error loading file " + shaderFile +
                            "\nError message: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        }
        // The only early return is a null stream, which gives 0. Every other path compiles,
        // including after a read error.
        return compileShader(shaderType, source);
    }

    // Compiles a shader, returning the reference in OpenGL
    public static int compileShader(final int shaderType, final String shaderSource) {
    	
        // 0 means creation failed and is returned unchanged.
        int shaderHandle = GLES20.glCreateShader(shaderType);
        

        if (shaderHandle != 0) {
            // Pass in the shader source.
            GLES20.glShaderSource(shaderHandle, shaderSource);

            // Compile the shader.
            GLES20.glCompileShader(shaderHandle);

            // Get the compilation status.
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                Log.e("ShaderError", "Could not compile shader " + shaderType + ":" );
                Log.e("ShaderError", GLES20.glGetShaderInfoLog(shaderHandle));
                GLES20.glDeleteShader(shaderHandle);
                // 0 is the failure value every caller of this class tests for.
                shaderHandle = 0;
            }
        }

        return shaderHandle;
    }

    // Completely compile a new program from linking a fragment shader with a vertex shader
    // Use 'isSource = true' if 'vertexShaderSource' and 'fragmentShaderSource' contain the shader text
    // Use 'isSource = false' if 'vertexShaderSource' and 'fragmentShaderSource' are names of files with shader
    public static int createProgram(String vertexShaderSource, String fragmentShaderSource, 
    		boolean isSource) {

    	// A 0 handle from a failed compile is not tested here. The program then fails to link, and
    	// 0 is returned below.
    	int vertexShader;
    	int fragmentShader;
    	
    	if (isSource) {
    		vertexShader   = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
    		fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
    	} else {
    		vertexShader   = compileShaderFromAsset(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
    		fragmentShader = compileShaderFromAsset(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
    	}
    	
    	int program = GLES20.glCreateProgram();             // create empty OpenGL ES Program
        GLES20.glAttachShader(program, vertexShader);       // add the vertex shader to program
        GLES20.glAttachShader(program, fragmentShader);     // add the fragment shader to program
        GLES20.glLinkProgram(program);                      // create OpenGL ES program executables
        
        // Check the link status
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On failure both shaders and the program are released, so nothing stays allocated, and 0
        // is returned.
        if (linkStatus[0] != GLES20.GL_TRUE) {
           Log.e("Error", "ShaderHelper::CompileShader: Error linking program. " +
        		   "Error: " + GLES20.glGetProgramInfoLog(program));
           GLES20.glDetachShader(program, vertexShader);
           GLES20.glDetachShader(program, fragmentShader);
           GLES20.glDeleteShader(vertexShader);
           GLES20.glDeleteShader(fragmentShader);
           GLES20.glDeleteProgram (program);
           return 0;
        }
        
        // Validation is checked against the GL state current at this moment.
        GLES20.glValidateProgram(program);
        
        // Check the validate status
        int[] validateStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_VALIDATE_STATUS, validateStatus, 0);
        if (validateStatus[0] != GLES20.GL_TRUE) {
           Log.e("Error", "ShaderHelper::CompileShader: Error validating program. " +
                  "Error: " + GLES20.glGetProgramInfoLog(program));
           GLES20.glDetachShader(program, vertexShader);
           GLES20.glDetachShader(program, fragmentShader);
           GLES20.glDeleteShader(vertexShader);
           GLES20.glDeleteShader(fragmentShader);
           GLES20.glDeleteProgram (program);
           return 0;                            
        }
        
        // A linked program keeps its executables, so the shader objects can be freed now.
        GLES20.glDetachShader(program, vertexShader);
        GLES20.glDetachShader(program, fragmentShader);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        
        return program;
    }
}
