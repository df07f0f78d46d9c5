package plugin;

import static org.junit.Assert.assertEquals;

import example.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void platformVersion() {
        Host host = new Host();
        assertEquals("Android 15", host.value("getPlatformVersion", null));
        assertEquals("share", host.value("getDownloadChannel", null));
    }
}
