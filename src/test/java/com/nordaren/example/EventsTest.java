/*
 * Checks that events raised by the simulated world or by SDK calls reach listeners registered on
 * the event distributor, in the expected order. It covers login and logout, a camera's own
 * reports, changes to the cached device list, and a listener that removes itself inside its
 * callback. Each test records what it hears in a copy-on-write list, since callbacks may run on
 * SDK threads, and compares the whole list at the end.
 */
package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cloud.Cameras;

/** What the world raises reaches the listeners registered with the SDK's event distributor. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void loginAndLogoutReachTheirListeners() throws Exception {
        IXmSystem sys = Sdk.init();
        // Ends any session an earlier test left open, so the login below is a fresh one and raises
        // the event.
        sys.xmLogout();
        List<String> seen = new CopyOnWriteArrayList<>();
        IXmSysEventDistributor events = sys.xmGetSysEventDistributor();
        events.registerOnLoginedListener((tag, desc) -> seen.add("in " + tag + " " + desc));
        // Only the tag is kept on logout, so the expected entry is just "out alice".
        events.registerOnLogoutedListener((tag, desc) -> seen.add("out " + tag));
        Sdk.login(Sdk.ALICE, Sdk.ALICE_PSW);
        sys.xmLogout();
        assertEquals(Arrays.asList("in alice #nd#alice", "out alice"), seen);
    }

    @Test
    public void camerasOwnReportsReachTheAccountsListeners() throws Exception {
        Sdk.login(Sdk.ALICE, Sdk.ALICE_PSW);
        IXmSystem sys = Sdk.init();
        List<String> seen = new CopyOnWriteArrayList<>();
        IXmSysEventDistributor events = sys.xmGetSysEventDistributor();
        events.registerOnDevOnlineStateListener((id, online) -> seen.add(id + (online ? " online" : " offline")));
        events.registerOnAlarmListener(alarm -> seen.add(alarm.getmCameraId() + " alarm"));
        events.registerOnInviteListener(invite -> seen.add(invite.getmDeviceId() + " invite " + invite.getmSoftwareVersion()));

        // Takes 1001 offline, which the state query confirms before the other reports are sent.
        Cameras.report(1001, 1003);
        Sdk.Wait<Void> state = new Sdk.Wait<>();
        sys.xmGetOnlineState(1001, state);
        assertEquals(XmErrInfo.ERR_NO_DEVICE_OFFLINE, state.await().err.errCode);
        Cameras.report(1001, 1004);
        Cameras.report(1001, 1002);
        Cameras.report(1001, 1004);
        Cameras.report(1001, 1008);
        // Camera 1003 is not on alice's list, so its report must not reach her listeners.
        Cameras.report(1003, 1004);
        // Six reports give four entries, so the expected list also fixes which reports raise no
        // event at all.
        assertEquals(Arrays.asList("1001 offline", "1001 online", "1001 alarm", "1001 invite V2.4.0"), seen);
    }

    @Test
    public void cachedListFollowsAddRenameAndDelete() throws Exception {
        Sdk.login(Sdk.ALICE, Sdk.ALICE_PSW);
        IXmSystem sys = Sdk.init();
        List<String> seen = new CopyOnWriteArrayList<>();
        IXmSysEventDistributor events = sys.xmGetSysEventDistributor();
        events.registerOnDevAddListener(dev -> seen.add("add " + dev.getmCameraId()));
        events.registerOnDevRenameListener(dev -> seen.add("rename " + dev.getCameraId() + " " + dev.getNewName()));
        events.registerOnDevDeleteListener(id -> seen.add("delete " + id));

        // After this report the cached list holds 1005 as a shared card device, and the add
        // listener has fired.
        Cameras.report(1005, 20015);
        assertEquals(XmDevice.Share, sys.xmFindDevice(1005).getmOwnerType());
        assertEquals(XmDevice.Card, sys.xmFindDevice(1005).getmDevType());
        Cameras.rename(1005, "Shop front");
        assertEquals("Shop front", sys.xmFindDevice(1005).getmName());
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        // This deletion goes through the SDK rather than the world, yet it must still drop 1002
        // from the cache and raise the delete event.
        sys.xmDeleteDevice(1002, Sdk.ALICE_PSW, w);
        assertTrue(w.await().ok);
        assertNull(sys.xmFindDevice(1002));
        assertEquals(Arrays.asList("add 1005", "rename 1005 Shop front", "delete 1002"), seen);
    }

    @Test
    public void aListenerLeavingInItsCallbackLetsTheNextOneHear() throws Exception {
        IXmSystem sys = Sdk.init();
        sys.xmLogout();
        List<String> seen = new CopyOnWriteArrayList<>();
        IXmSysEventDistributor events = sys.xmGetSysEventDistributor();
        events.registerOnLoginedListener(new XmSysEvent.OnXmLoginListener() {
            @Override
            public void onLogined(String tag, String desc) {
                seen.add("once");
                // Removing itself during dispatch must not cut off the dispatch in progress: the
                // second listener still hears this same login.
                events.unregisterOnLoginedListener(this);
            }
        });
        events.registerOnLoginedListener((tag, desc) -> seen.add("each"));
        Sdk.login(Sdk.ALICE, Sdk.ALICE_PSW);
        sys.xmLogout();
        Sdk.login(Sdk.ALICE, Sdk.ALICE_PSW);
        // "once" appears a single time, so the removal holds for the second login, while the other
        // listener hears both.
        assertEquals(Arrays.asList("once", "each", "each"), seen);
    }
}
