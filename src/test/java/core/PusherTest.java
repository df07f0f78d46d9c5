/*
 * Checks Pusher.scaledSize in three cases: plain division by the factor, a cap on the longest
 * side, and a floor of 1.
 */
package core;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PusherTest {
    @Test
    public void scaleDownRule() {
        assertArrayEquals(new int[]{160, 120}, Pusher.scaledSize(640, 480, 4, 480));
        // 4000 / 4 = 1000 is over 480, so both sides scale by 0.48: 1000 becomes 480 and 250
        // becomes 120.
        assertArrayEquals(new int[]{480, 120}, Pusher.scaledSize(4000, 1000, 4, 480)); // longest side cut
        assertArrayEquals(new int[]{1, 1}, Pusher.scaledSize(2, 2, 4, 480)); // never below 1
    }
}
