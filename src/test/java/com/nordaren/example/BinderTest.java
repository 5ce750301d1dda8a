/*
 * Drives the binder manager's sound-wave add flow against the simulated world. It checks which
 * bind callback fires for each network, that a successful bind reaches the cached device list, and
 * that pausing or stopping the send or search work keeps callbacks away. Every test logs in as
 * alice and starts through begin, which keeps the manager so that tearDown can stop all work and
 * wait for the search loop to notice. Bind records only the first callback, so tests read its
 * fields after await returns.
 */
package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.log.OnLoggerListener;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.OnXmBindListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Adding a camera by sound wave as alice. In the world a camera joins the Wi-Fi whose ssid its record
 * names (HomeNet: 1004, free; ShopNet: 1005, bob's; LobbyNet: 1003, free but not bindable) about two
 * seconds after hearing the broadcast. Binding 1004 adds it to alice's list for this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {
    static final String NEW_CAM = "ND7F0003C9E1";
    static final String BOBS_CAM = "ND7F0004D2A8";
    /** Longer than a camera takes to join and be searched. */
    static final long QUIET_MS = 3500;

    /**
     * Set by begin. tearDown stops work only when a test started some, since it stays null
     * otherwise.
     */
    private IXmBinderManager mgr;

    /** Keeps the first result the bind listener gets. */
    static class Bind implements OnXmBindListener {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile String what;
        volatile String id;
        volatile XmDevice dev;
        volatile XmErrInfo err;

        private void got(String w, String i) {
            // Once the latch is down, later callbacks are ignored here, so what and id always
            // describe the first one. dev and err are assigned before this check, so a later
            // callback still writes them.
            if (latch.getCount() > 0) {
                what = w;
                id = i;
                latch.countDown();
            }
        }

        public void addedByOther(String devModel, String devState) {
            got("other", devModel);
        }

        public void addedSuccess(XmDevice xmDevice) {
            dev = xmDevice;
            got("success", xmDevice.getmUuid());
        }

        public void addErr(String devId, XmErrInfo e) {
            err = e;
            got("err", devId);
        }

        public void addedBySelf(String devId, String devModel) {
            got("self", devId);
        }

        public void onDevConnectMgrErr(String e) {
            got("mgrErr", e);
        }

        /**
         * Returns after the first callback or after ms, whichever comes first. On a timeout what
         * stays null, which the quiet tests assert.
         */
        Bind await(long ms) throws InterruptedException {
            latch.await(ms, TimeUnit.MILLISECONDS);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        Sdk.login(Sdk.ALICE, Sdk.ALICE_PSW);
    }

    @After
    public void tearDown() throws Exception {
        if (mgr != null) {
            mgr.exitAllWork();
            Thread.sleep(1200); // the search loop sees the stop after its current second
        }
    }

    private Bind begin(String ssid) {
        Bind l = new Bind();
        mgr = XmSystem.getInstance().xmGetBinderManager();
        mgr.setOnBindListener(l);
        // The ssid decides which world camera joins, as the class comment lists.
        mgr.beginWork(Sdk.context(), ssid, "wifi-pass");
        return l;
    }

    private List<XmDevice> devices() throws Exception {
        Sdk.Wait<List<XmDevice>> w = new Sdk.Wait<>();
        XmSystem.getInstance().xmGetDeviceList(w);
        // Blocks until the listener answers and returns the list passed to onSuc.
        return w.await().value;
    }

    private static boolean has(List<XmDevice> list, String uuid) {
        for (XmDevice d : list) {
            if (d.getmUuid().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void freeCameraIsAddedThenFoundAsOwn() throws Exception {
        assertFalse(has(devices(), NEW_CAM)); // the list is cached now: the add event must update it
        Bind l = begin("HomeNet").await(10000);
        assertEquals("success", l.what);
        assertEquals(1004, l.dev.getmCameraId());
        assertEquals(NEW_CAM, l.dev.getmUuid());
        assertTrue(has(devices(), NEW_CAM));
        // Stops the first run here so the second begin starts on a stopped manager; the @After
        // call then stops the second run.
        tearDown();

        // The camera is now on alice's list, so the same broadcast is reported through addedBySelf
        // instead of addedSuccess.
        l = begin("HomeNet").await(10000);
        assertEquals("self", l.what);
        assertEquals(NEW_CAM, l.id);
    }

    @Test
    public void cameraOfAnotherAccountIsAddedByOther() throws Exception {
        Bind l = begin("ShopNet").await(10000);
        assertEquals("other", l.what);
        assertEquals(BOBS_CAM, l.id);
        // Bob's camera must not be added to alice's list, even though it was heard.
        assertFalse(has(devices(), BOBS_CAM));
    }

    @Test
    public void cameraRefusedByBindingCheckIsNotBound() throws Exception {
        Bind l = begin("LobbyNet").await(10000);
        assertEquals("err", l.what);
        assertEquals("ND7F0005E3F0", l.id);
        assertEquals(XmErrInfo.ERR_NO_BIND_CHECK_ERR, l.err.errCode);
        assertFalse(has(devices(), "ND7F0005E3F0"));
    }

    @Test
    public void pauseHoldsTheCameraBackUntilContinue() throws Exception {
        Bind l = begin("ShopNet");
        mgr.pauseWork();
        // A silence of QUIET_MS, which is longer than a join plus a search, shows that the pause
        // held the camera back.
        assertNull(l.await(QUIET_MS).what);
        mgr.continueWork();
        assertEquals("other", l.await(10000).what);
    }

    @Test
    public void exitSendWorkStopsTheBroadcast() throws Exception {
        Bind l = begin("ShopNet");
        // Lets the broadcast begin before it is stopped.
        Thread.sleep(300);
        mgr.exitSendWork();
        assertNull(l.await(QUIET_MS).what);
    }

    @Test
    public void exitSearchWorkStopsSearchAndStatus() throws Exception {
        Bind l = begin("ShopNet");
        Thread.sleep(300);
        mgr.exitSearchWork(); // the broadcast goes on and the camera joins, but nobody hears of it
        assertNull(l.await(QUIET_MS).what);
    }

    @Test
    public void searchStoppedAndStartedAgainPollsOnOneThread() throws Exception {
        // Collects the threads that log a uuid poll. It is a concurrent set because the log
        // listener runs on SDK threads.
        Set<Thread> pollers = ConcurrentHashMap.newKeySet();
        CountDownLatch stopped = new CountDownLatch(1);
        OnLoggerListener log = m -> {
            try {
                if (m.contains("run begin ---")) { // the search loop's first line waits for the stop
                    stopped.await(2, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (m.contains("-getuuid-")) {
                pollers.add(Thread.currentThread());
            }
        };
        XmSystem.getInstance().xmGetLoggerConfiger().registerOnLogListener(log);
        try {
            begin("NoNet");
            mgr.exitSearchWork(); // before the search loop has begun
            stopped.countDown();
            // Gives the released loop time to see the stop; only polls logged after the clear
            // count.
            Thread.sleep(1200);
            pollers.clear();
            Thread.sleep(1100);
            // No thread polled for 1100 ms, so the loop ended without starting a poll.
            assertTrue(pollers.isEmpty());
            mgr.beginWork(Sdk.context(), "NoNet", "wifi-pass");
            Thread.sleep(300);
            mgr.exitSearchWork();
            mgr.beginWork(Sdk.context(), "NoNet", "wifi-pass"); // before the old loop has seen the stop
            // Waits for the old loop to finish its second; then only threads polling during the
            // next 2100 ms are counted.
            Thread.sleep(1000);
            pollers.clear();
            Thread.sleep(2100);
        } finally {
            XmSystem.getInstance().xmGetLoggerConfiger().unregisterOnLogListener(log);
        }
        // Exactly one thread polled, so the old loop stopped and only the new one runs.
        assertEquals(1, pollers.size());
    }

    @Test
    public void exitAllWorkStopsEverything() throws Exception {
        Bind l = begin("ShopNet");
        Thread.sleep(300);
        mgr.exitAllWork();
        assertNull(l.await(QUIET_MS).what);
    }
}
