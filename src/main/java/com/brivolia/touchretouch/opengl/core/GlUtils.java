package com.brivolia.touchretouch.opengl.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.brivolia.touchretouch.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shader, texture and buffer helpers shared by the GL code. Quads are drawn as a four-vertex
 * triangle strip over (-1,-1), (1,-1), (-1,1), (1,1).
 */
public class GlUtils {

    private static final String TAG = "GlUtils";

    /**
     * Size of the GL surface the adjust chain renders at; AdjustFilterChain.setSize writes it.
     */
    public static int width;
    public static int height;

    public static final float[] identityMatrix = new float[16];
    /**
     * Texture matrix mapping t to 1 - t.
     */
    public static final float[] flipMatrix = new float[16];

    static {
        Matrix.setIdentityM(identityMatrix, 0);
        Matrix.setIdentityM(flipMatrix, 0);
        Matrix.translateM(flipMatrix, 0, 0f, 1f, 0f);
        Matrix.scaleM(flipMatrix, 0, 1f, -1f, 1f);
    }

    private static final float[] VERTEX_COORDS = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
    };
    /**
     * Texture coordinate = vertex position, so a pass into a framebuffer keeps the texture's row
     * order.
     */
    private static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
    };
    /**
     * Row 0 at the top: shows a texture uploaded from a Bitmap upright, and turns a framebuffer
     * texture over.
     */
    private static final float[] FLIPPED_TEXTURE_COORDS = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f
    };

    public static final FloatBuffer defaultVertexBuffer = createFloatBuffer(VERTEX_COORDS);
    public static final FloatBuffer defaultTexCoordBuffer = createFloatBuffer(TEXTURE_COORDS);
    public static final FloatBuffer vertexBuffer = defaultVertexBuffer;
    public static final FloatBuffer textureBuffer = defaultTexCoordBuffer;
    public static final FloatBuffer texCoordBuffer = defaultTexCoordBuffer;
    public static final FloatBuffer flippedTexCoords = createFloatBuffer(FLIPPED_TEXTURE_COORDS);
    public static final FloatBuffer flippedTextureBuffer = flippedTexCoords;
    public static final FloatBuffer textureCoordBuffer = flippedTexCoords;
    public static final FloatBuffer maskTextureBuffer = flippedTexCoords;

    public static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        buffer.position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns the linked program, or 0 when compiling or linking fails (the error is logged).
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // The program keeps the shaders it needs, so they are only flagged for deletion.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Text of a res/raw resource, read through the application context.
     */
    public static String readRawResource(int resId) {
        StringBuilder text = new StringBuilder();
        try (InputStream in = MyApplication.appContext.getResources().openRawResource(resId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "readRawResource: " + resId, e);
        }
        return text.toString();
    }

    public static String readRawShader(int resId) {
        return readRawResource(resId);
    }

    public static String loadShaderSource(int resId) {
        return readRawResource(resId);
    }

    /**
     * Uploads the bitmap into a new linear, clamp-to-edge texture. Row 0 of the bitmap is t = 0.
     */
    public static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    public static int createTexture(Bitmap bitmap) {
        return loadTexture(bitmap);
    }

    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /**
     * Writes an ARGB colour into rgba as four 0..1 floats.
     */
    public static void fillColor(float[] rgba, int color) {
        rgba[0] = Color.red(color) / 255f;
        rgba[1] = Color.green(color) / 255f;
        rgba[2] = Color.blue(color) / 255f;
        rgba[3] = Color.alpha(color) / 255f;
    }
}
