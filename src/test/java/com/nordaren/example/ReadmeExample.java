/*
 * Runs the SDK end to end the way an app would and prints each result. The steps are: start the
 * config server, init for a region, log in, list the cameras, read camera 1001's Wi-Fi, start live
 * view, capture a still, stop, and log out. Each asynchronous call gets an Sdk.Wait that is
 * awaited before the next step, since every step builds on the one before. It asserts nothing; the
 * printed lines are its output.
 */
package com.nordaren.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.XmGlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's example: the SDK used as an app uses it, printing what each call gave back.
 * Run it alone with: mvn -q test -Dtest=ReadmeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        // Started before the SDK itself is touched, ahead of xmInit.
        Sdk.startConfigServer();
        IXmSystem sys = XmSystem.getInstance();

        Sdk.Wait<Void> init = new Sdk.Wait<>();
        sys.xmInit(Sdk.context(), "CN", init);
        init.await();
        System.out.println("init: " + sys.isInited() + ", server " + sys.xmGetServerCode());

        Sdk.Wait<XmAccount> login = new Sdk.Wait<>();
        sys.xmLogin("alice", "alice-pass1", login);
        System.out.println("login: " + login.await().value.getmUsername());

        Sdk.Wait<List<XmDevice>> devices = new Sdk.Wait<>();
        sys.xmGetDeviceList(devices);
        for (XmDevice d : devices.await().value) {
            System.out.println("camera " + d.getmCameraId() + ": " + d.getmName() + " (" + d.getmDevPara() + ")");
        }

        IXmInfoManager info = sys.xmGetInfoManager(1001);
        Sdk.Wait<XmWifi> wifi = new Sdk.Wait<>();
        info.xmGetWifi(wifi);
        System.out.println("camera 1001 Wi-Fi: " + wifi.await().value.getWifiDb() + " dB");

        XmGlView view = Sdk.glView();
        IXmRealplayCameraCtrl live = sys.xmGetRealplayController();
        CountDownLatch started = new CountDownLatch(1);
        int[] play = new int[1];
        live.xmStart(view, 1001, new OnXmStartResultListener() {
            @Override
            public void onStartSuc(boolean lan, int cameraId, int playId) {
                System.out.println("live view: camera " + cameraId + ", play id " + playId);
                play[0] = playId;
                started.countDown();
            }

            @Override
            public void onStartErr(XmErrInfo err) {
                System.out.println("live view failed: " + err.errCode);
                started.countDown();
            }
        });
        // The await result is ignored: after ten seconds the example goes on either way, and a
        // failed start leaves play[0] at 0.
        started.await(10, TimeUnit.SECONDS);
        // Runs the tasks posted to the main looper before the capture.
        shadowOf(Looper.getMainLooper()).idle();

        Sdk.Wait<String> shot = new Sdk.Wait<>();
        live.xmCapture(new File(Environment.getExternalStorageDirectory(), "shots").getPath(), "door", shot);
        String path = shot.await().value;
        System.out.println("snapshot: " + path + ", " + new File(path).length() + " bytes");
        // play[0] is the id given by onStartSuc, which xmStop needs.
        live.xmStop(play[0]);

        // Prints both what logout returned and the current account afterwards.
        System.out.println("logout: " + sys.xmLogout() + ", account " + sys.xmGetCurAccount());
    }
}
