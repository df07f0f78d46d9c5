/*
 * Keeps one GL render target at the last requested size and clears it to black on demand. On the
 * GL thread, ensureSize must run before drawBlack, and release frees the target.
 */
package render;

import android.opengl.GLES20;

/** An opaque black frame, sent in place of a frame the processor could not make. */
public class BlackFallback {
    private int[] target;
    private int width;
    private int height;

    /** (Re)makes the texture and framebuffer when the size changes. */
    public void ensureSize(int w, int h) {
        if (target != null && w == width && h == height) {
            return;
        }
        // Frees the old texture and framebuffer before new ones are made, so a size change does
        // not leak GL objects.
        release();
        target = RenderUtil.makeTarget(w, h);
        width = w;
        height = h;
    }

    /** Clears the texture to opaque black: its id, or 0 when it could not be made. */
    public int drawBlack() {
        if (target == null) {
            return 0;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[1]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return target[0];
    }

    public void release() {
        RenderUtil.deleteTarget(target);
        target = null;
    }
}
