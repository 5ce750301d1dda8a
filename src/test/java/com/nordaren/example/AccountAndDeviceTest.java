/*
 * Drives the SDK's IXmSystem through Robolectric against a simulated world of accounts, cameras,
 * shares and recordings, and checks the answer each call gives its callback. The system comes from
 * Sdk.init() and may still hold a login left by an earlier test, so each test first sets a known
 * state with as(), demo() or a logout. Most calls answer through an Sdk.Wait, whose await()
 * returns the Wait itself once ok with value, or err, is set. A call that is refused outright
 * returns false and has already set err, which is why some checks read err without awaiting.
 */
package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.text.format.Time;

import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.permission.PermissionRequest;
import com.nordaren.core.permission.PermissionRule;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Log in, the account's cameras, sharing, versions, recordings and the permission and feature rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndDeviceTest {
    /**
     * The second account: it owns 1005 and holds 1001 only through a share, as the permission
     * checks below show.
     */
    private static final String BOB = "bob";
    private static final String BOB_PSW = "bob-pass2";

    /** The SDK logged in as the user, after logging out whoever else is. */
    private static IXmSystem as(String user, String psw) throws Exception {
        IXmSystem sys = Sdk.init();
        XmAccount cur = sys.xmGetCurAccount();
        // Logs out only when a different user is in. When the requested user is already in,
        // nothing is logged out and Sdk.login is still called.
        if (cur != null && !cur.getmUsername().equals(user)) {
            sys.xmLogout();
        }
        Sdk.login(user, psw);
        return sys;
    }

    private static IXmSystem demo() throws Exception {
        IXmSystem sys = Sdk.init();
        // Always logs out first, whoever is in, then waits for the demo login and requires it to
        // succeed.
        sys.xmLogout();
        Sdk.Wait<XmAccount> w = new Sdk.Wait<>();
        sys.xmLoginDemo(w);
        assertTrue(w.await().ok);
        return sys;
    }

    private static Time time(int day, int hour) {
        Time t = new Time();
        // Builds a Time on the given day of month index 0 of one fixed year, at the given hour
        // with minutes and seconds zero. time(5, 7) to time(5, 13) spans six hours of one day.
        t.set(0, 0, hour, day, 0, 2026);
        return t;
    }

    @Test
    public void loginFetchesDevicesBeforeSucAndLogoutClears() throws Exception {
        IXmSystem sys = Sdk.init();
        sys.xmLogout();
        List<Boolean> states = new CopyOnWriteArrayList<>();
        // Records each manager-link state the listener is told about. Only false can arrive here,
        // since this test never signs in to the manager.
        sys.registerOnMgrConnectChangeListener(states::add);
        AtomicReference<XmDevice> atSuc = new AtomicReference<>();
        // The override looks the camera up before passing the success on. So atSuc shows what the
        // cache held when onSuc ran, and await cannot return before atSuc is set.
        Sdk.Wait<XmAccount> w = new Sdk.Wait<XmAccount>() {
            @Override
            public void onSuc(XmAccount obj) {
                atSuc.set(sys.xmFindDevice(1002));
                super.onSuc(obj);
            }
        };
        sys.xmLogin(Sdk.ALICE, Sdk.ALICE_PSW, w);
        assertEquals("alice", w.await().value.getmUsername());
        assertEquals(501, w.value.getmUserId());
        // Finding 1002 here proves the device list was fetched before the login reported success.
        assertEquals("Garage", atSuc.get().getmName());
        assertEquals("alice", sys.xmGetCurAccount().getmUsername());

        assertTrue(sys.xmLogout());
        assertNull(sys.xmGetCurAccount());
        // Logout empties the device cache as well as clearing the account.
        assertNull(sys.xmFindDevice(1002));
        assertEquals(Arrays.asList(false, false), states);
    }

    @Test
    public void demoLoginGetsTheDemoCameraAndDemoRuleRefuses() throws Exception {
        IXmSystem sys = demo();
        assertTrue(sys.xmGetCurAccount().isDemo());
        Sdk.Wait<List<XmDevice>> list = new Sdk.Wait<>();
        sys.xmGetDeviceList(list);
        // The demo account sees exactly one camera, marked with the Demo owner type.
        assertEquals(1, list.await().value.size());
        assertEquals(XmDevice.Demo, list.value.get(0).getmOwnerType());
        assertEquals("Lobby", list.value.get(0).getmName());

        // The demo account may not add devices.
        assertFalse(sys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev));
        Sdk.Wait<List<XmRemoteFile>> files = new Sdk.Wait<>();
        // The demo user is denied recordings, and the refusal comes both as the false return and
        // as an error passed to the callback.
        assertFalse(sys.xmGetRemoteDeviceListFromNet(1003, time(5, 0), time(6, 0), files));
        assertEquals(XmErrInfo.ERR_NO_PERMISSION_DENIED, files.await().err.errCode);
    }

    @Test
    public void deviceListCarriesTypesAndServersAndIsACopy() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        Sdk.Wait<List<XmDevice>> w = new Sdk.Wait<>();
        sys.xmGetDeviceList(w);
        List<XmDevice> list = w.await().value;
        // ALICE's list holds her two cameras, 1001 and 1002, with different device types.
        assertEquals(2, list.size());
        XmDevice front = sys.xmFindDevice(1001);
        assertEquals("ND7F0001A1B2", front.getmUuid());
        assertEquals(XmDevice.Showmo, front.getmDevType());
        assertEquals(XmDevice.Card, sys.xmFindDevice(1002).getmDevType());
        assertNull(sys.xmFindDevice(4242));

        // Changing the returned list, one of its devices, and the device that xmFindDevice
        // returned leaves the cached name and count unchanged, so both calls hand out copies.
        list.get(0).setmName("changed");
        list.clear();
        front.setmName("changed");
        assertEquals("Front door", sys.xmFindDevice(1001).getmName());
        w = new Sdk.Wait<>();
        sys.xmGetDeviceList(w);
        assertEquals(2, w.await().value.size());

        // The common-server check is true only for 1001 here, and an unknown id answers false
        // rather than failing.
        assertTrue(sys.xmCheckDevIsCommonServer(1001));
        assertFalse(sys.xmCheckDevIsCommonServer(1002));
        assertFalse(sys.xmCheckDevIsCommonServer(4242));
    }

    @Test
    public void queuedOnlineQueriesEachGetTheirAnswer() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        Sdk.Wait<Void> online = new Sdk.Wait<>();
        Sdk.Wait<Void> offline = new Sdk.Wait<>();
        Sdk.Wait<Void> unknown = new Sdk.Wait<>();
        // All three queries are issued before any is awaited, so each answer must reach its own
        // callback: 1001 succeeds, 1002 reports offline and the unknown 4242 reports not existing.
        sys.xmGetOnlineState(1001, online);
        sys.xmGetOnlineState(1002, offline);
        sys.xmGetOnlineState(4242, unknown);
        assertTrue(online.await().ok);
        assertEquals(XmErrInfo.ERR_NO_DEVICE_OFFLINE, offline.await().err.errCode);
        assertEquals(XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, unknown.await().err.errCode);
    }

    @Test
    public void connectToDevServerMovesToTheCamerasServer() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        BlockingQueue<Boolean> states = new LinkedBlockingQueue<>();
        sys.registerOnMgrConnectChangeListener(states::add);
        // Drops whatever was reported at registration, so that only the changes caused below are
        // polled.
        states.clear();
        Sdk.Wait<Void> same = new Sdk.Wait<>();
        // 1001 is on the server already in use: the call returns true and has reported success
        // before it returns, with no await.
        assertTrue(sys.xmConnectToDevServer(1001, same));
        assertTrue(same.ok);
        Sdk.Wait<Void> unknown = new Sdk.Wait<>();
        // An unknown camera is refused at once, with the not-found error already set.
        assertFalse(sys.xmConnectToDevServer(4242, unknown));
        assertEquals(XmErrInfo.ERR_NO_NOTFOUND_DEV, unknown.err.errCode);

        Sdk.Wait<Void> other = new Sdk.Wait<>();
        // Moving to 1002's server drops the manager link (false) and the login: the server code
        // becomes us1, the login country becomes empty and there is no current account.
        sys.xmConnectToDevServer(1002, other);
        assertTrue(other.await().ok);
        assertEquals(false, states.poll(10, TimeUnit.SECONDS));
        assertEquals("us1", sys.xmGetServerCode());
        assertEquals("", sys.xmGetUserLoginCountry());
        assertNull(sys.xmGetCurAccount());

        // The test logs in again before moving back. The return to 1001's server again reports
        // false and restores cn1.
        Sdk.login(Sdk.ALICE, Sdk.ALICE_PSW);
        Sdk.Wait<Void> back = new Sdk.Wait<>();
        sys.xmConnectToDevServer(1001, back);
        assertTrue(back.await().ok);
        assertEquals(false, states.poll(10, TimeUnit.SECONDS));
        assertEquals("cn1", sys.xmGetServerCode());
    }

    @Test
    public void mgrListenerSeesSigninThenDisconnect() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        List<Boolean> states = new CopyOnWriteArrayList<>();
        sys.registerOnMgrConnectChangeListener(states::add);
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        assertTrue(sys.xmMgrSignin(w));
        assertTrue(w.await().ok);
        assertTrue(sys.isXmMgrConnected());
        assertTrue(sys.xmMgrDisconnect());
        assertFalse(sys.isXmMgrConnected());
        // The first false comes from registration (see mgrSigninWithoutCallbackStillConnects),
        // then true for the signin and false for the disconnect.
        assertEquals(Arrays.asList(false, true, false), states);

        // Disconnecting a manager that has no link returns false, leaves the reason in
        // xmGetErrInfo and reports no further state.
        assertFalse(sys.xmMgrDisconnect());
        assertEquals(XmErrInfo.ERR_NO_MGR_NOLINK, sys.xmGetErrInfo().errCode);
        assertEquals(3, states.size());
    }

    @Test
    public void mgrSigninWithoutCallbackStillConnects() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        BlockingQueue<Boolean> states = new LinkedBlockingQueue<>();
        sys.registerOnMgrConnectChangeListener(states::add);
        // Registering reports the current state at once, here false, so poll() needs no wait.
        assertEquals(false, states.poll());
        // A null callback is accepted, so the connection can only be seen through the listener and
        // isXmMgrConnected.
        assertTrue(sys.xmMgrSignin(null));
        assertEquals(true, states.poll(5, TimeUnit.SECONDS));
        assertTrue(sys.isXmMgrConnected());
        assertTrue(sys.xmMgrDisconnect());
    }

    @Test
    public void deleteTakesTheCameraOutOfTheAccountAndTheCache() throws Exception {
        IXmSystem sys = as(BOB, BOB_PSW);
        List<Integer> deleted = new CopyOnWriteArrayList<>();
        sys.xmGetSysEventDistributor().registerOnDevDeleteListener(deleted::add);
        Sdk.Wait<Void> denied = new Sdk.Wait<>();
        // BOB holds 1001 only through a share, so deleting it is refused at once even with his
        // right password.
        assertFalse(sys.xmDeleteDevice(1001, BOB_PSW, denied));
        assertEquals(XmErrInfo.ERR_NO_PERMISSION_DENIED, denied.err.errCode);

        Sdk.Wait<Void> w = new Sdk.Wait<>();
        // 1005 is BOB's own camera. Deleting it fires the delete event with its id, removes it
        // from the cache and leaves 1001 in place.
        sys.xmDeleteDevice(1005, BOB_PSW, w);
        assertTrue(w.await().ok);
        assertEquals(Arrays.asList(1005), deleted);
        assertNull(sys.xmFindDevice(1005));
        assertNotNull(sys.xmFindDevice(1001));
        // Logging out and in again fetches the list afresh, which shows the deletion reached the
        // world and not only the cache.
        sys.xmLogout();
        Sdk.login(BOB, BOB_PSW);
        assertNull(sys.xmFindDevice(1005));
    }

    @Test
    public void shareIsListedWithoutPrefixThenRemoved() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        Sdk.Wait<Integer> shared = new Sdk.Wait<>();
        // XmSystem takes (camera, remark, target account)
        sys.xmShareDevice(1002, "garage key", BOB, shared);
        // The share id comes back through the success callback.
        int shareId = shared.await().value;
        Sdk.Wait<List<XmSharedUserInfo>> users = new Sdk.Wait<>();
        sys.xmGetDeviceSharedUsers(1002, users);
        assertEquals(1, users.await().value.size());
        XmSharedUserInfo bob = users.value.get(0);
        // The listed name is the bare account name, the remark is kept as given, and the share id
        // matches the one returned when sharing.
        assertEquals("bob", bob.getUsername());
        assertEquals("garage key", bob.getRemark());
        assertEquals(shareId, bob.getShareId());

        Sdk.Wait<Void> removed = new Sdk.Wait<>();
        // Removing by that share id leaves the camera with no shared users.
        sys.xmDeleteShareDevice(1002, shareId, removed);
        assertTrue(removed.await().ok);
        users = new Sdk.Wait<>();
        sys.xmGetDeviceSharedUsers(1002, users);
        assertTrue(users.await().value.isEmpty());
    }

    @Test
    public void deviceAndAppVersionsComeFromTheWorld() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        Sdk.Wait<XmDeviceVersion> notMine = new Sdk.Wait<>();
        // 1005 is not one of this account's cameras, so asking for its version is refused as not
        // existing.
        sys.xmGetDeviceVersion(1005, notMine);
        assertEquals(XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, notMine.await().err.errCode);
        Sdk.Wait<XmAppVersion> app = new Sdk.Wait<>();
        sys.xmGetAppVersion(app);
        assertEquals("2.4.0", app.await().value.getVersion());
        Sdk.Wait<XmDeviceVersion> dev = new Sdk.Wait<>();
        // The device version can only be read from the library-filled field, by reflection.
        sys.xmGetDeviceVersion(1002, dev);
        // XmDeviceVersion has no accessors: read what the library filled in
        assertEquals("V1.8.0", org.robolectric.util.ReflectionHelpers.getField(dev.await().value, "version"));
    }

    @Test
    public void remoteFilesAreThoseBetweenTheTwoTimes() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        Sdk.Wait<List<XmRemoteFile>> w = new Sdk.Wait<>();
        // Only the recordings that start between the two times are listed, in start order, and
        // each file name begins with the camera id.
        sys.xmGetRemoteDeviceListFromNet(1001, time(5, 7), time(5, 13), w);
        List<XmRemoteFile> files = w.await().value;
        assertEquals(2, files.size());
        assertEquals("1001_20260105_080000.mp4", files.get(0).getFileName());
        assertEquals(8, files.get(0).getStartTime().hour);
        assertEquals("1001_20260105_120000.mp4", files.get(1).getFileName());
    }

    @Test
    public void ownerSharedAndDemoUsersGetDifferentAnswers() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        assertTrue(sys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev));
        // As owner of 1001, ALICE may add devices and may share it.
        assertTrue(sys.xmCheckPermisson(XmPermissonAction.Ctrl_Share, 1001));
        assertTrue(sys.xmCheckFeature(XmFeatureAction.Feature_perspectGet, 1001));
        // Feature answers differ per camera: perspectGet holds for 1001 but not for 1002, 360union
        // is refused on 1001, and the unknown 4242 gets false for both features and permissions.
        assertFalse(sys.xmCheckFeature(XmFeatureAction.Feature_perspectGet, 1002));
        assertFalse(sys.xmCheckFeature(XmFeatureAction.Feature_360union, 1001));
        assertTrue(sys.xmCheckFeature(XmFeatureAction.Feature_realplay, 1002));
        assertFalse(sys.xmCheckFeature(XmFeatureAction.Feature_realplay, 4242));
        assertFalse(sys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, 4242));

        // The checks keep using sys, relying on Sdk.init handing back the same system after the
        // switch. BOB shares 1001, so he may talk but not share.
        as(BOB, BOB_PSW);
        assertFalse(sys.xmCheckPermisson(XmPermissonAction.Ctrl_Share, 1001));
        assertTrue(sys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, 1001));

        // On the demo camera 1003, talk is refused but 360union is allowed.
        demo();
        assertFalse(sys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, 1003));
        assertTrue(sys.xmCheckFeature(XmFeatureAction.Feature_360union, 1003));
        // With nobody logged in, the account rule refuses.
        sys.xmLogout();
        assertFalse(sys.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev));
    }

    // ---- error paths ----

    @Test
    public void wrongPasswordFailsAndASecondUserThrows() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        // A second login while ALICE is in throws before any callback runs, and ALICE stays the
        // current account.
        try {
            sys.xmLogin(BOB, BOB_PSW, new Sdk.Wait<>());
            fail("a second user logged in");
        } catch (AnotherUserLoginedException expected) {
            assertEquals("alice", sys.xmGetCurAccount().getmUsername());
        }
        sys.xmLogout();
        Sdk.Wait<XmAccount> w = new Sdk.Wait<>();
        // A wrong password fails with a key error under the login error id and leaves nobody
        // logged in.
        sys.xmLogin(Sdk.ALICE, "alice-pass2", w);
        assertEquals(XmErrInfo.ERR_NO_USER_KEYERR, w.await().err.errCode);
        assertEquals(XmErrInfo.ERR_ID_LOGIN, w.err.errId);
        assertNull(sys.xmGetCurAccount());
        // a retry made from the failure callback itself is not refused as still running
        Sdk.Wait<XmAccount> retry = new Sdk.Wait<>();
        // The outer login fails again, and its onErr starts the correct login right away, while
        // the failed job is still delivering; that retry must be accepted.
        sys.xmLogin(Sdk.ALICE, "alice-pass2", new OnXmListener<XmAccount>() {
            public void onSuc(XmAccount account) {
            }

            public void onErr(XmErrInfo err) {
                try {
                    sys.xmLogin(Sdk.ALICE, Sdk.ALICE_PSW, retry);
                } catch (Exception e) {
                    // If the retry throws, onErr(null) releases retry so await does not wait for a
                    // callback that will never come; the username check then fails instead.
                    retry.onErr(null);
                }
            }
        });
        assertEquals("alice", retry.await().value.getmUsername());
    }

    @Test
    public void sharingRefusesOwnerUnknownUserAndUnknownShare() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        Sdk.Wait<Integer> toSelf = new Sdk.Wait<>();
        // Sharing with the camera's own owner is refused.
        sys.xmShareDevice(1001, "", Sdk.ALICE, toSelf);
        assertEquals(XmErrInfo.ERR_NO_SHARE_TO_OWNER, toSelf.await().err.errCode);
        Sdk.Wait<Void> noShare = new Sdk.Wait<>();
        // Removing a share id that does not exist gives a no-match error.
        sys.xmDeleteShareDevice(1001, 4242, noShare);
        assertEquals(XmErrInfo.ERR_NO_DATA_NOMATCH, noShare.await().err.errCode);
        Sdk.Wait<Integer> nobody = new Sdk.Wait<>();
        // Sharing with an account that does not exist gives a not-exist error.
        sys.xmShareDevice(1001, "", "dave", nobody);
        assertEquals(XmErrInfo.ERR_NO_USER_NOTEXIST, nobody.await().err.errCode);

        as(BOB, BOB_PSW);
        Sdk.Wait<Integer> notOwner = new Sdk.Wait<>();
        // As BOB, who does not own 1001, the share is refused at once with permission denied, not
        // with the unknown-user error that 'dave' got above, so ownership is checked first.
        assertFalse(sys.xmShareDevice(1001, "", "dave", notOwner));
        assertEquals(XmErrInfo.ERR_NO_PERMISSION_DENIED, notOwner.err.errCode);
    }

    @Test
    public void deleteWithWrongPasswordAndSearchBackwardsFail() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        // BOB's password cannot delete ALICE's camera: the call gives a key error, and the camera
        // stays.
        sys.xmDeleteDevice(1001, "bob-pass2", w);
        assertEquals(XmErrInfo.ERR_NO_USER_KEYERR, w.await().err.errCode);
        assertNotNull(sys.xmFindDevice(1001));
        Sdk.Wait<List<XmRemoteFile>> files = new Sdk.Wait<>();
        // A start time after the end time is an illegal parameter.
        sys.xmGetRemoteDeviceListFromNet(1001, time(6, 0), time(5, 0), files);
        assertEquals(XmErrInfo.ERR_NO_ILLEGAL_PARAM, files.await().err.errCode);
    }

    private static PermissionRule rule(boolean allowed) {
        // A rule whose verdict is fixed by allowed, used to build chains with known answers.
        return new PermissionRule() {
            @Override
            protected boolean isAllowed(PermissionRequest request) {
                return allowed;
            }
        };
    }

    @Test
    public void theThirdRuleOfAChainCanRefuse() {
        PermissionRule chain = rule(true);
        // setNext is chained on its own result. The final rule refuses, and the whole chain must
        // then refuse.
        chain.setNext(rule(true)).setNext(rule(false));
        assertFalse(chain.check(new PermissionRequest()));
    }

    @Test
    public void fullConstructorKeepsTheDeviceType() {
        // The six-argument constructor keeps the device type given last.
        assertEquals(XmDevice.Card, new XmDevice(1, "uuid", "name", "para", 0, XmDevice.Card).getmDevType());
    }
}
