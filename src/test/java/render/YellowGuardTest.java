/*
 * Checks YellowGuard.mostlySkin on small RGBA buffers: three skin pixels out of four pass, while
 * two out of four and an all-black buffer do not.
 */
package render;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import org.junit.Test;

public class YellowGuardTest {
    @Test
    public void skinCheck() {
        assertTrue(YellowGuard.mostlySkin(pixels(3, 1)));
        assertFalse(YellowGuard.mostlySkin(pixels(2, 2))); // half is not mostly
        assertFalse(YellowGuard.mostlySkin(ByteBuffer.allocate(16))); // black
    }

    /** RGBA pixels: skin-toned ones, then blue ones. */
    private static ByteBuffer pixels(int skin, int blue) {
        ByteBuffer rgba = ByteBuffer.allocate((skin + blue) * 4);
        for (int i = 0; i < skin + blue; i++) {
            // -1 is alpha 255 as a signed byte.
            rgba.put(i < skin ? new byte[]{(byte) 224, (byte) 172, (byte) 140, -1} : new byte[]{40, 60, (byte) 200, -1});
        }
        // flip sets the limit to the bytes written and the position to 0, so mostlySkin reads
        // every pixel.
        return rgba.flip();
    }
}
