/*
 * JUnit runs startServers before and stopServers after each test method of a subclass. Every test
 * therefore gets freshly started StubServers, and none stays running into the next test.
 */
package com.privebex.android.truetarget;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** A test of the app against the stand-in servers, which run for each test as the app's backend runs for a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startServers() {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }
}
