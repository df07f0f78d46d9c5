/*
 * Produces a guarded copy of a camera texture on the GL thread. Every detectRate-th call of
 * process() copies the input into a 32×32 target, reads it back and tests it with mostlySkin. It
 * then either runs separable Gaussian passes through ping and pong or copies the input into pong,
 * and returns pong's texture. resize() must run first so the targets exist; until then, and after
 * release(), process() returns 0. The skin verdict is kept between checks, so a flagged frame
 * stays blurred until a later check clears it.
 */
package render;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Guards the local video frame: blurs it when asked, or when its own check finds the frame mostly
 * skin-toned, else copies it. It always draws into its own texture, so the input never goes out.
 */
public class YellowGuard {
    private static final String COPY = "precision mediump float; varying vec2 vUv; uniform sampler2D uTex;"
            + " void main() { gl_FragColor = texture2D(uTex, vUv); }";
    /** One direction of the separable Gaussian: uStep is one texel along x or y; radius up to 64. */
    private static final String BLUR = "precision mediump float; varying vec2 vUv; uniform sampler2D uTex;"
            + " uniform vec2 uStep; uniform int uRadius; uniform float uSigma;"
            + " void main() { vec4 sum = texture2D(uTex, vUv); float total = 1.0;"
            + " for (int i = 1; i <= 64; i++) { if (i > uRadius) break;"
            + " float w = exp(-float(i * i) / (2.0 * uSigma * uSigma));"
            + " sum += w * (texture2D(uTex, vUv + float(i) * uStep) + texture2D(uTex, vUv - float(i) * uStep));"
            + " total += 2.0 * w; }"
            + " gl_FragColor = sum / total; }";
    /** Side of the small read-back the skin check looks at. */
    private static final int SAMPLE = 32;

    private int passes = 1;
    private int radius = 16;
    private float sigma = 16f;
    /**
     * Must be at least 1, since process() uses it as a modulus; with 3, the calls numbered 0, 3, 6
     * and so on run the check.
     */
    private int detectRate = 1;
    private int width;
    private int height;
    /** The blur alternates between these two frame-size targets; the output is always pong. */
    private int[] ping;
    private int[] pong;
    private int[] sample;
    private int frames;
    private boolean skin;

    public YellowGuard(Context context) {
    }

    public void setBlurParams(int passes, int radius, float sigma) {
        this.passes = passes;
        this.radius = radius;
        this.sigma = sigma;
    }

    /** The skin check runs on every n-th frame. */
    public void setDetectRate(int n) {
        detectRate = n;
    }

    /** (Re)makes the frame-size targets when the size changes. */
    public void resize(int w, int h) {
        // The sample target has a fixed size, so it is made once and survives size changes; only
        // release() drops it.
        if (sample == null) {
            sample = RenderUtil.makeTarget(SAMPLE, SAMPLE);
        }
        if (ping != null && pong != null && w == width && h == height) {
            return;
        }
        RenderUtil.deleteTarget(ping);
        RenderUtil.deleteTarget(pong);
        ping = RenderUtil.makeTarget(w, h);
        pong = RenderUtil.makeTarget(w, h);
        width = w;
        height = h;
    }

    /** The guarded frame's texture (blurred or copied), or 0 when the GL work failed. */
    public int process(int input, int w, int h, boolean blurEnabled) {
        int copy = RenderUtil.program(COPY);
        int blur = RenderUtil.program(BLUR);
        if (copy == 0 || blur == 0 || ping == null || pong == null || sample == null) {
            return 0;
        }
        if (frames++ % detectRate == 0) {
            RenderUtil.drawQuad(copy, input, sample[1], SAMPLE, SAMPLE);
            // Reads the 32×32 copy back as 1024 RGBA pixels for the CPU-side test.
            skin = mostlySkin(RenderUtil.read(sample[1], SAMPLE, SAMPLE));
        }
        if (blurEnabled || skin) {
            int source = input;
            // Each pass blurs horizontally from the source into ping, then vertically from ping
            // into pong, and the next pass starts from pong; for a 640-wide frame the x step is
            // 1/640 in texture coordinates.
            for (int i = 0; i < passes; i++) {
                pass(blur, source, ping, w, h, 1f / w, 0f);
                pass(blur, ping[0], pong, w, h, 0f, 1f / h);
                source = pong[0];
            }
        } else {
            RenderUtil.drawQuad(copy, input, pong[1], w, h);
        }
        // A pending GL error turns the result into 0 instead of pong's texture.
        return GLES20.glGetError() == GLES20.GL_NO_ERROR ? pong[0] : 0;
    }

    private void pass(int blur, int source, int[] target, int w, int h, float stepX, float stepY) {
        GLES20.glUseProgram(blur);
        // Uniform locations are looked up on every pass; uStep picks the axis by being one texel
        // along x or along y.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(blur, "uStep"), stepX, stepY);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(blur, "uRadius"), radius);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(blur, "uSigma"), sigma);
        RenderUtil.drawQuad(blur, source, target[1], w, h);
    }

    /** Whether more than half of the RGBA pixels are skin-toned: Cb in 77..127 and Cr in 133..173. */
    static boolean mostlySkin(ByteBuffer rgba) {
        // Example: the pixel (200, 150, 120) gives Cb ≈ 104.6 and Cr ≈ 155.4 and counts, while
        // grey (128, 128, 128) gives Cb = 128 and does not. Of the 1024 sample pixels, at least
        // 513 must count.
        int total = rgba.limit() / 4;
        int skinned = 0;
        for (int i = 0; i < total * 4; i += 4) {
            int r = rgba.get(i) & 0xFF;
            int g = rgba.get(i + 1) & 0xFF;
            int b = rgba.get(i + 2) & 0xFF;
            double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
            double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
            if (cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173) {
                skinned++;
            }
        }
        return skinned * 2 > total;
    }

    public void release() {
        RenderUtil.deleteTarget(ping);
        RenderUtil.deleteTarget(pong);
        RenderUtil.deleteTarget(sample);
        ping = pong = sample = null;
    }
}
