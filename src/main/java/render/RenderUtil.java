/*
 * Wraps the GLES 2.0 calls the renderers share: a program cache keyed by fragment source, render
 * targets that pair a texture with a framebuffer, a full-frame quad draw and a pixel readback. All
 * state is static and tied to one GL context, so cached ids mean something only in the context
 * that made them. Every helper that binds a framebuffer rebinds 0 before it returns.
 */
package render;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared GL helpers. Every call must run on the thread whose GL context is current. The programs
 * made here are kept per fragment shader until {@link #release()}.
 */
public final class RenderUtil {
    /** Full-frame quad: the texture coordinate follows from the position. */
    private static final String VERTEX = "attribute vec2 aPos; varying vec2 vUv;"
            + " void main() { vUv = aPos * 0.5 + 0.5; gl_Position = vec4(aPos, 0.0, 1.0); }";
    /**
     * 32 bytes hold 8 floats, which are four (x, y) corners in triangle-strip order: bottom-left,
     * bottom-right, top-left, top-right.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(32)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    /**
     * Keyed by the full fragment source, so equal sources share one program.
     */
    private static final Map<String, Integer> PROGRAMS = new HashMap<>();

    private RenderUtil() {
    }

    /**
     * The program of the shared vertex shader and this fragment shader (sampler "uTex", varying
     * "vUv"), compiled and linked on first use; 0 when it does not link.
     */
    public static int program(String fragment) {
        // A failed link is not cached, so the next call with the same source tries again.
        Integer kept = PROGRAMS.get(fragment);
        if (kept != null) {
            return kept;
        }
        int program = GLES20.glCreateProgram();
        int vertex = shader(GLES20.GL_VERTEX_SHADER, VERTEX);
        int pixel = shader(GLES20.GL_FRAGMENT_SHADER, fragment);
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, pixel);
        GLES20.glLinkProgram(program);
        // Deleting after the link only flags the shaders; GL frees them when the program is
        // deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(pixel);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // Compile status is not read on its own. A shader that fails to compile makes the link
        // fail, and that failure is logged here.
        if (linked[0] == 0) {
            Log.w("RenderUtil", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        PROGRAMS.put(fragment, program);
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Makes an RGBA texture of w x h and a framebuffer drawing into it: {texture, framebuffer},
     * or null when the framebuffer is not complete.
     */
    public static int[] makeTarget(int w, int h) {
        int[] target = new int[2];
        GLES20.glGenTextures(1, target, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, target[0]);
        // A null data pointer allocates w x h RGBA storage without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering with edge clamping uses no mipmaps, which GLES 2.0 requires for
        // textures whose sizes are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Stores the framebuffer id in slot 1 of the same array, forming the {texture,
        // framebuffer} pair.
        GLES20.glGenFramebuffers(1, target, 1);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, target[0], 0);
        boolean complete = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                == GLES20.GL_FRAMEBUFFER_COMPLETE;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (!complete) {
            deleteTarget(target);
            return null;
        }
        return target;
    }

    /** Deletes a target made by {@link #makeTarget}; null is nothing to delete. */
    public static void deleteTarget(int[] target) {
        if (target != null) {
            // Both ids come from one array: count 1 at offset 1 is the framebuffer, and at offset
            // 0 the texture.
            GLES20.glDeleteFramebuffers(1, target, 1);
            GLES20.glDeleteTextures(1, target, 0);
        }
    }

    /** Draws the texture over the whole w x h framebuffer with the program. */
    public static void drawQuad(int program, int texture, int framebuffer, int w, int h) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, w, h);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        int position = GLES20.glGetAttribLocation(program, "aPos");
        // Rewinds the shared buffer so every draw starts at the first vertex.
        QUAD.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        // Four vertices drawn as a strip make two triangles covering clip space from -1 to 1,
        // which the vertex shader maps to UVs from 0 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Reads the w x h RGBA pixels of the framebuffer, bottom row first as GL keeps them. */
    public static ByteBuffer read(int framebuffer, int w, int h) {
        // 4 bytes per pixel: a 1280x720 frame needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return pixels;
    }

    /** Deletes the programs kept for the current context. */
    public static void release() {
        for (int program : PROGRAMS.values()) {
            GLES20.glDeleteProgram(program);
        }
        PROGRAMS.clear();
    }
}
