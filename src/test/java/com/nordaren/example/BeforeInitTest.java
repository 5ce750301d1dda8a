/*
 * Checks how the SDK behaves when no init has succeeded. A login throws at once. Relocation fails
 * with an error code that is ready as soon as the call returns. Init fails for an unknown country
 * and for an app with no meta-data. A login made while an init is still running throws each time
 * it is tried. Every test uses the XmSystem singleton, so each one depends on no earlier test
 * having left it inited.
 */
package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/** Runs in a JVM of its own, where no init succeeds. */
@RunWith(RobolectricTestRunner.class)
public class BeforeInitTest {

    @Test(expected = NotInitException.class)
    public void loginBeforeInitThrows() throws Exception {
        // The exception comes from the call itself, so the Wait passed in is never awaited.
        XmSystem.getInstance().xmLogin(Sdk.ALICE, Sdk.ALICE_PSW, new Sdk.Wait<>());
    }

    @Test
    public void relocateBeforeInitFails() {
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        // No await follows: the test reads w.err straight after the call, so the failure must
        // already be delivered when xmReLocateCountry returns.
        XmSystem.getInstance().xmReLocateCountry("US", w);
        assertEquals(500002, w.err.errCode);
    }

    @Test
    public void unknownCountryFailsToInit() throws Exception {
        Sdk.startConfigServer();
        IXmSystem sys = XmSystem.getInstance();
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        // This init completes asynchronously, so its code is read only after await returns.
        sys.xmInit(Sdk.context(), "ZZ", w);
        assertEquals(30001, w.await().err.errCode);
        assertFalse(sys.isInited());
    }

    @Test
    public void appWithoutMetaDataFailsToInit() throws Exception {
        // Clearing the package's meta-data makes xmInit refuse at once: it returns false and the
        // error is already in w without an await.
        shadowOf(Sdk.context().getPackageManager())
                .getInternalMutablePackageInfo(Sdk.context().getPackageName()).applicationInfo.metaData = null;
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        assertFalse(XmSystem.getInstance().xmInit(Sdk.context(), "CN", w));
        assertEquals(500005, w.err.errCode);
    }

    /** Each login made while an init runs past the login's wait times out: a wait that timed out frees nothing. */
    @Test
    public void loginsDuringLongInitEachTimeOut() throws Exception {
        Sdk.startConfigServer();
        CountDownLatch gate = new CountDownLatch(1);
        // The init's first look at its cache waits for the gate, so the init runs until it opens.
        Context slow = new ContextWrapper(Sdk.context()) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getSharedPreferences(name, mode);
            }
        };
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        // Started with the slow context so that the init is still blocked on the gate while both
        // logins below are tried.
        XmSystem.getInstance().xmInit(slow, "ZZ", w);
        try {
            // Two rounds, so that a second login comes after the first one has already timed out.
            for (int i = 0; i < 2; i++) {
                try {
                    XmSystem.getInstance().xmLogin(Sdk.ALICE, Sdk.ALICE_PSW, new Sdk.Wait<>());
                    fail("login during init");
                } catch (InInitTimeException expected) {
                }
            }
        } finally {
            // Opened in finally so the init thread is released even when an assertion above fails.
            // Without it, that thread would stay blocked on the gate.
            gate.countDown();
        }
        // ZZ is unknown, so once released the init ends with the same code as in
        // unknownCountryFailsToInit.
        assertEquals(30001, w.await().err.errCode);
    }
}
