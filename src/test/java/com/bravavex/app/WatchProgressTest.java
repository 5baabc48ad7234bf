package com.bravavex.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchProgressTest {
    @Test public void keepsProgressUntilNearlyFinished() {
        Context c = RuntimeEnvironment.getApplication();
        WatchProgress.save(c, 1, 100, 3600);
        assertEquals(100, WatchProgress.seconds(c, 1));
        assertEquals(3600, WatchProgress.duration(c, 1));
        WatchProgress.save(c, 1, 3586, 3600);
        assertEquals(0, WatchProgress.seconds(c, 1));
        WatchProgress.save(c, 2, 950, 1000);
        assertEquals(0, WatchProgress.seconds(c, 2));
        WatchProgress.save(c, 2, 949, 1000);
        assertEquals(949, WatchProgress.seconds(c, 2));
        WatchProgress.save(c, 3, 50, 0);
        assertEquals(50, WatchProgress.seconds(c, 3));
        WatchProgress.save(c, 0, 50, 0);
        assertEquals(0, WatchProgress.seconds(c, 0));
        assertEquals("61:05", WatchProgress.clock(3665));
    }
}
