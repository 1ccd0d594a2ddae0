package net.drarimex.welcome;

import static org.junit.Assert.assertTrue;

import net.drarimex.welcome.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutStoredUserTheSplashLeadsToLogin() {
        Device.reportNetwork();
        Device device = new Device().launch().run(Duration.ofMillis(1600));
        assertTrue(device.activity() instanceof LoginActivity);
    }
}
