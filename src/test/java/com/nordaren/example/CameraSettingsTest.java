/*
 * Exercises the info manager's getters and setters on alice's cameras in the simulated world. Each
 * setter is checked by dropping the cached state and reading the value back from the camera.
 * Downloads, upgrades and refusals are checked through listeners and error ids and codes. Every
 * call goes through call, which wraps the answer in an Sdk.Wait and retries while the manager's
 * previous task is still finishing. Cameras.report and CameraSettings.atCamera change the world
 * behind the SDK's back, which lets resetCacheMakesNextGetAskCamera show that getters serve cached
 * values until a reset.
 */
package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume.TipVolumeType;
import com.nordaren.core.model.XmVolume.VolumeValueType;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import cloud.CameraSettings;
import cloud.Cameras;

/**
 * The info manager's jobs on alice's cameras: 1001 (PV360, TF card) and 1002 (BOX2, no TF card, offline:
 * a test that asks it brings it online first).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /**
     * Each test needs a logged-in account, because the info managers act on alice's cameras.
     */
    @Before
    public void login() throws Exception {
        Sdk.login(Sdk.ALICE, Sdk.ALICE_PSW);
    }

    static IXmInfoManager info(int cameraId) {
        return XmSystem.getInstance().xmGetInfoManager(cameraId);
    }

    /** Runs one call and waits for its answer; a call refused only because the task of the one before is still finishing is made again. */
    static <T> Sdk.Wait<T> call(Function<Sdk.Wait<T>, Boolean> op) throws InterruptedException {
        // i counts retries. On the 51st refused attempt (i == 50) the error is returned as it is,
        // so a task that never finishes ends the test with that error instead of looping forever.
        for (int i = 0; ; i++) {
            Sdk.Wait<T> w = new Sdk.Wait<>();
            // op returns the SDK method's boolean: true means the call started, false means it was
            // refused and w gets the error.
            boolean started = op.apply(w);
            // Example: the first attempt is refused with ERR_NO_TASK_ALREADY_RUNNING at i = 0, so
            // the loop sleeps 10 ms and retries with a fresh Wait. A started call, or any other
            // error, returns that Wait at once.
            if (started || w.await().err.errCode != XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING || i == 50) {
                return w.await();
            }
            Thread.sleep(10);
        }
    }

    /**
     * Sdk.Wait carries a single value, so both maps are packed into one array: index 0 holds the
     * switches and index 1 the levels.
     */
    static Sdk.Wait<Object[]> volume(IXmInfoManager info) throws InterruptedException {
        return call(w -> info.xmGetVolumeState(new OnXmVolumeSwitchListener() {
            @Override
            public void onSuc(HashMap<TipVolumeType, Boolean> switches, HashMap<VolumeValueType, Integer> values) {
                w.onSuc(new Object[]{switches, values});
            }

            @Override
            public void onErr(XmErrInfo err) {
                w.onErr(err);
            }
        }));
    }

    @Test
    public void volumeSwitchesAndLevelsReadBack() throws Exception {
        IXmInfoManager info = info(1001);
        Object[] v = volume(info).value;
        assertEquals(true, ((Map<?, ?>) v[0]).get(TipVolumeType.DingDong));
        assertEquals(false, ((Map<?, ?>) v[0]).get(TipVolumeType.SsidInput));
        assertEquals(80, ((Map<?, ?>) v[1]).get(VolumeValueType.TipVolume));
        assertEquals(50, ((Map<?, ?>) v[1]).get(VolumeValueType.IntercomVolume));
        assertEquals(true, call(info::xmGetBreathLightState).value);

        HashMap<TipVolumeType, Boolean> several = new HashMap<>();
        several.put(TipVolumeType.Welcome, false);
        several.put(TipVolumeType.DhcpErr, true);
        // Each setter must start and succeed before the next one runs; call's retry covers a
        // manager still busy with the one before.
        assertTrue(call(w -> info.xmSetVolumeSwitch(w, TipVolumeType.SsidInput, true)).ok);
        assertTrue(call(w -> info.xmSetVolumeSwitch(w, several)).ok);
        assertTrue(call(w -> info.xmSetVolumeValue(w, VolumeValueType.IntercomVolume, 30)).ok);
        assertTrue(call(w -> info.xmSetBreathLightState(w, false)).ok);

        // Dropping every cached state makes the next get ask the camera, so the values below are
        // what the camera kept.
        info.xmResetCacheStates();
        v = volume(info).value;
        Map<?, ?> switches = (Map<?, ?>) v[0];
        assertEquals(true, switches.get(TipVolumeType.SsidInput));
        assertEquals(false, switches.get(TipVolumeType.Welcome));
        assertEquals(true, switches.get(TipVolumeType.DhcpErr));
        assertEquals(true, switches.get(TipVolumeType.StreamType));
        // TipVolume keeps its first value of 80, because only the intercom level was set.
        assertEquals(80, ((Map<?, ?>) v[1]).get(VolumeValueType.TipVolume));
        assertEquals(30, ((Map<?, ?>) v[1]).get(VolumeValueType.IntercomVolume));
        assertEquals(false, call(info::xmGetBreathLightState).value);
    }

    @Test
    public void volumeLevelsResetAloneAreReadAgain() throws Exception {
        IXmInfoManager info = info(1001);
        Object levels = volume(info).value[1];
        // Only the levels are dropped from the cache, so the next read fetches them from the
        // camera again, and they must equal the earlier ones.
        info.xmResetCacheState(XmInfoCacheState.VolumValues);
        assertEquals(levels, volume(info).value[1]);
    }

    @Test
    public void calibrate() throws Exception {
        assertTrue(call(w -> info(1001).xmIpcCalibrate(w)).ok);
    }

    @Test
    public void wifi() throws Exception {
        // The method reference fits call's Function because the getter takes the listener and
        // returns whether it started.
        XmWifi wifi = call(info(1001)::xmGetWifi).value;
        assertEquals("home-2g", wifi.getCurrentssid());
        assertEquals(78, wifi.getWifiDb());
    }

    @Test
    public void tfCards() throws Exception {
        List<XmTFCard> cards = call(info(1001)::xmGetTFCard).value;
        assertEquals(1, cards.size());
        assertEquals(21170, cards.get(0).getFreeSize());
        // Brings 1002 online first, as the class comment requires before asking it. Its empty list
        // shows that it has no TF card.
        Cameras.report(1002, 1002);
        assertTrue(call(info(1002)::xmGetTFCard).value.isEmpty());
    }

    @Test
    public void timezoneReadsBack() throws Exception {
        IXmInfoManager info = info(1001);
        assertEquals(8, call(info::xmGetTimezoneType).value.getZoneType());
        assertTrue(call(w -> info.xmSetTimezoneType(w, new XmTimezone(XmTimezone.GMT_3))).ok);
        // Without this reset the cached zone type 8 would still be returned, so it is the reset
        // that shows the set reached the camera.
        info.xmResetCacheState(XmInfoCacheState.Timezone);
        assertEquals(3, call(info::xmGetTimezoneType).value.getZoneType());
    }

    @Test
    public void languageReadsBack() throws Exception {
        IXmInfoManager info = info(1001);
        assertEquals(XmLanguage.CHINESE_S, call(info::xmGetLanguage).value.getLangType());
        assertTrue(call(w -> info.xmSetLanguageType(w, new XmLanguage(XmLanguage.JAPANESE))).ok);
        // A language the camera doesn't have is refused by it, and the cached one stays.
        Sdk.Wait<Object> bad = call(w -> info.xmSetLanguageType(w, new XmLanguage(3)));
        // The refusal carries the id of the set call as well as a code, so a caller can tell which
        // request failed.
        assertEquals(XmErrInfo.ERR_ID_SetLanguage, bad.err.errId);
        assertEquals(XmErrInfo.ERR_NO_ILLEGAL_PARAM, bad.err.errCode);
        // After the reset the camera still reports JAPANESE, so the refused call changed nothing
        // there.
        info.xmResetCacheState(XmInfoCacheState.Language);
        assertEquals(XmLanguage.JAPANESE, call(info::xmGetLanguage).value.getLangType());
    }

    @Test
    public void installAngleRefusedForTypeWithoutIt() throws Exception {
        // 1002's type has no install angle. Get and set are both refused with the same code, each
        // tagged with its own call id.
        Sdk.Wait<XmInstallState> get = call(info(1002)::xmGetInstallState);
        assertEquals(XmErrInfo.ERR_ID_GetInstallState, get.err.errId);
        assertEquals(XmErrInfo.ERR_NO_FEATURE_DENIED, get.err.errCode);
        Sdk.Wait<Object> set = call(w -> info(1002).xmSetInstallState(w, new XmInstallState(XmInstallState.TopViewAngle)));
        assertEquals(XmErrInfo.ERR_ID_SetInstallState, set.err.errId);
        assertEquals(XmErrInfo.ERR_NO_FEATURE_DENIED, set.err.errCode);
    }

    @Test
    public void installAngleReadsBackOnPanoramaCamera() throws Exception {
        IXmInfoManager info = info(1001);
        assertEquals(90, call(info::xmGetInstallState).value.getmAngle());
        // The panorama camera starts at 90, so reading 270 only after the reset shows the set
        // reached the camera.
        assertTrue(call(w -> info.xmSetInstallState(w, new XmInstallState(XmInstallState.BottomViewAngle))).ok);
        info.xmResetCacheState(XmInfoCacheState.InstallState);
        assertEquals(270, call(info::xmGetInstallState).value.getmAngle());
    }

    @Test
    public void motionParamsReadBackWithDelay() throws Exception {
        IXmInfoManager info = info(1001);
        assertEquals(10, call(info::xmGetMotionParams).value.getDelay());
        // The assertions below fix three of these arguments: 30 is the delay, 7200 the end time,
        // and 70 the third region value.
        assertTrue(call(w -> info.xmSetMotionParams(w, new XmMotionParam(3600, 30, 7200, 5, 6, 70, 80))).ok);
        info.xmResetCacheStates();
        XmMotionParam m = call(info::xmGetMotionParams).value;
        assertEquals(30, m.getDelay());
        assertEquals(7200, m.getEndTime());
        assertEquals(70, m.getRegion()[2]);
    }

    @Test
    public void renameReachesCachedDevice() throws Exception {
        // The rename also updates the device the system has cached, so xmFindDevice sees the new
        // name without reloading the list.
        assertTrue(call(w -> info(1001).xmModifyDeviceName("Back door", w)).ok);
        assertEquals("Back door", XmSystem.getInstance().xmFindDevice(1001).getmName());
    }

    @Test
    public void brightnessLevelAndModeReadBack() throws Exception {
        IXmInfoManager info = info(1001);
        XmLedBright b = call(info::xmGetBrightness).value;
        assertEquals(60, b.getValue());
        assertEquals(1, b.getMode());
        // Level and mode share one cached XmLedBright, so both setters are followed by a single
        // reset of LedBright.
        assertTrue(call(w -> info.xmSetBrightness(75, w)).ok);
        assertTrue(call(w -> info.xmSetBrightnessMode(0, w)).ok);
        info.xmResetCacheState(XmInfoCacheState.LedBright);
        b = call(info::xmGetBrightness).value;
        assertEquals(75, b.getValue());
        assertEquals(0, b.getMode());
    }

    @Test
    public void upgradeProgressReachesListenerAndStopEndsIt() throws Exception {
        // Progress arrives on SDK threads, so it is collected in a copy-on-write list.
        List<Integer> pos = new CopyOnWriteArrayList<>();
        Sdk.Wait<Integer> done = new Sdk.Wait<>();
        XmSystem.getInstance().xmGetSysEventDistributor().registerOnInviteUpAckListener(new XmSysEvent.OnXmInviteUpAckListener() {
            @Override
            public void onPos(int cameraId, int p) {
                pos.add(p);
            }

            @Override
            public void onSuc(int cameraId) {
                done.onSuc(cameraId);
            }

            @Override
            public void onFai(int cameraId, int errorId) {
            }
        });
        IXmInfoManager info = info(1001);
        assertTrue(call(w -> info.xmStartUpgrade("fw/pv360-2.5.0.bin", w)).ok);
        // onSuc comes after all ten progress steps, and the last step is 100.
        assertEquals(1001, (int) done.await().value);
        assertEquals(10, pos.size());
        assertEquals(100, (int) pos.get(9));

        // This second upgrade is stopped while it runs. The stop after it finds no upgrade and
        // fails with the illegal-state code.
        assertTrue(call(w -> info.xmStartUpgrade("fw/pv360-2.5.0.bin", w)).ok);
        assertTrue(call(info::xmStopUpgrade).ok);
        Sdk.Wait<Object> none = call(info::xmStopUpgrade);
        assertEquals(XmErrInfo.ERR_ID_StopUpgrade, none.err.errId);
        assertEquals(XmErrInfo.ERR_NO_ILLEGAL_STATE, none.err.errCode);
    }

    /** Waits for a picture download and tells which callback came. */
    static String download(int cameraId, File dir, int recordId) throws Exception {
        // Only the record id is filled in. It selects the picture, and it also names the file,
        // which the download writes as "alarm" + id + ".jpg".
        XmAlarm alarm = new XmAlarm();
        alarm.setmRecordId(recordId);
        Sdk.Wait<String> w = new Sdk.Wait<>();
        info(cameraId).xmDownloadAlarmPic(dir.getPath(), "alarm" + recordId, alarm, new OnXmAlarmDownloadListener() {
            // Each non-error outcome becomes a word, so one Wait of String covers success, no
            // picture and no card.
            public void onSuccess() {
                w.onSuc("done");
            }

            public void onPicNotExist() {
                w.onSuc("no picture");
            }

            public void onTfCardNotExist() {
                w.onSuc("no card");
            }

            public void onErr(XmErrInfo err) {
                w.onErr(err);
            }
        });
        return w.await().value;
    }

    @Test
    public void alarmPictureWrittenOrNoCard() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "alarms");
        // Registers block counts for external storage with the StatFs shadow, so any StatFs query
        // the download makes sees free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        assertEquals("done", download(1001, dir, 7001));
        assertTrue(new File(dir, "alarm7001.jpg").length() > 0);
        Cameras.report(1002, 1002);
        // 1002 has no TF card, so the same record id ends in onTfCardNotExist rather than an
        // error.
        assertEquals("no card", download(1002, dir, 7001));
    }

    @Test
    public void alarmSwitchReadsBack() throws Exception {
        IXmInfoManager info = info(1001);
        // Typing the lambda's parameter fixes T as Boolean, because call cannot infer T from an
        // implicit lambda's body.
        assertEquals(true, call((Sdk.Wait<Boolean> w) -> info.xmGetAlarmSwitchState(0, w)).value);
        assertTrue(call(w -> info.xmSetAlarmSwitchState(0, false, w)).ok);
        info.xmResetCacheState(XmInfoCacheState.AlarmSwitch);
        assertEquals(false, call((Sdk.Wait<Boolean> w) -> info.xmGetAlarmSwitchState(0, w)).value);
    }

    @Test
    public void resetCacheMakesNextGetAskCamera() throws Exception {
        Cameras.report(1002, 1002);
        IXmInfoManager info = info(1002);
        assertEquals(XmLanguage.ENGLISH, call(info::xmGetLanguage).value.getLangType());
        assertEquals("garage", call(info::xmGetWifi).value.getCurrentssid());
        // These change the camera's values without the SDK hearing of it, so the next get still
        // returns the cached ENGLISH.
        CameraSettings.atCamera(1002, "lang", XmLanguage.PORTUGAL);
        CameraSettings.atCamera(1002, "wifi", new JSONObject().put("ssid", "garage-5g"));
        assertEquals(XmLanguage.ENGLISH, call(info::xmGetLanguage).value.getLangType());
        info.xmResetCacheState(XmInfoCacheState.Language);
        assertEquals(XmLanguage.PORTUGAL, call(info::xmGetLanguage).value.getLangType());
        // Only Language was dropped, so the Wi-Fi stays cached as garage until the full reset
        // below.
        assertEquals("garage", call(info::xmGetWifi).value.getCurrentssid());
        info.xmResetCacheStates();
        assertEquals("garage-5g", call(info::xmGetWifi).value.getCurrentssid());
    }

    @Test
    public void offlineCameraRefusesSettings() throws Exception {
        Cameras.report(1002, 1003); // offline, whatever a test before made of it
        Sdk.Wait<Object> set = call(w -> info(1002).xmSetTimezoneType(w, new XmTimezone(XmTimezone.GMT_3)));
        assertEquals(XmErrInfo.ERR_ID_SetTimezone, set.err.errId);
        assertEquals(XmErrInfo.ERR_NO_DEVICE_OFFLINE, set.err.errCode);
    }

    @Test
    public void alarmPictureDownloadEventsComeInOrder() throws Exception {
        List<Object> heard = new CopyOnWriteArrayList<>();
        XmSystem.getInstance().xmGetSysEventDistributor().registerOnAlarmDownListener(new XmSysEvent.OnXmAlarmDownAckListener() {
            public void onPos(int total) {
                heard.add(total);
            }

            public void onSuc() {
                heard.add("suc");
            }

            public void onFai() {
                heard.add("fai");
            }
        });
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        assertEquals("done", download(1001, new File(Environment.getExternalStorageDirectory(), "alarms"), 7002));
        // A first value below 100 shows at least one progress step came before the end; the list
        // must then end with 100 followed by suc.
        assertTrue((Integer) heard.get(0) < 100);
        assertEquals(Arrays.asList(100, "suc"), heard.subList(heard.size() - 2, heard.size()));
    }
}
