/*
 * Checks init by server code: two calls racing past the SDK's busy check both succeed and leave
 * isInited free to return, and a single call stores the code. The tests share the SDK's state, so
 * the race runs first by name order, "initT" sorting before "initW".
 */
package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Name order: the test of two inits at once runs first, while the SDK is not inited yet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class ServerCodeInitTest {

    /** Two inits at once: both succeed, and the one that waited for the other keeps no init lock. */
    @Test
    public void initTwiceAtOnce() throws Exception {
        Sdk.startConfigServer();
        IXmSystem sys = XmSystem.getInstance();
        CountDownLatch arrived = new CountDownLatch(2);
        CountDownLatch gate = new CountDownLatch(1);
        // Holds both calls after their busy check, so they pass it together.
        Context both = new ContextWrapper(Sdk.context()) {
            @Override
            public Context getApplicationContext() {
                // Every call counts, but each thread blocks here on its first one, so the count
                // reaches zero only when both inits are inside; once the gate opens, later calls
                // pass straight through.
                arrived.countDown();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getApplicationContext();
            }
        };
        Sdk.Wait<Void> first = new Sdk.Wait<>();
        Sdk.Wait<Void> second = new Sdk.Wait<>();
        new Thread(() -> sys.xmInitWithServerCode(both, "eu1", first)).start();
        new Thread(() -> sys.xmInitWithServerCode(both, "eu1", second)).start();
        // Fails after 5 s unless both inits reach getApplicationContext.
        assertTrue(arrived.await(5, TimeUnit.SECONDS));
        gate.countDown();
        assertTrue(first.await().ok);
        assertTrue(second.await().ok);
        // isInited runs on its own daemon thread: a lock left held by either init would block it,
        // and the test then fails after 5 s instead of hanging.
        assertTrue("isInited blocks", Sdk.endsWithin(5000, sys::isInited));
        assertTrue(sys.isInited());
    }

    @Test
    public void initWithServerCode() throws Exception {
        Sdk.startConfigServer();
        IXmSystem sys = XmSystem.getInstance();
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        sys.xmInitWithServerCode(Sdk.context(), "eu1", w);
        assertTrue(w.await().ok);
        assertTrue(sys.isInited());
        assertEquals("eu1", sys.xmGetServerCode());
        // Init by server code leaves the login country empty.
        assertEquals("", sys.xmGetUserLoginCountry());
    }
}
