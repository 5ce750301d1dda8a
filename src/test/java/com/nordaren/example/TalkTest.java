/*
 * Drives two-way talk through IXmTalkManager and checks the camera side through
 * CameraSettings.talking and talkBytes. Talk funnels every begin and end callback into one Wait,
 * so each test awaits an outcome by name or error, and waitFor polls states that settle after the
 * callbacks. Other tests log in as the demo user or as bob and check that talk and setting changes
 * are refused with a permission error.
 */
package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.IXmTalkManager.TalkState;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicInteger;

import cloud.CameraSettings;
import cloud.Cameras;

/** Two-way talk, and the rights of users who aren't a camera's owner. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

    /** Logs in as the given user (the demo account for a null password), logging out whoever else is in. */
    static IXmSystem as(String user, String psw) throws Exception {
        // Inits on every call. The logout happens only when someone other than the user is in, and
        // a password login runs even if that user is already in.
        IXmSystem sys = Sdk.init();
        XmAccount cur = sys.xmGetCurAccount();
        if (cur != null && !cur.getmUsername().equals(user)) {
            sys.xmLogout();
        }
        if (psw != null) {
            Sdk.login(user, psw);
        } else if (sys.xmGetCurAccount() == null) {
            Sdk.Wait<XmAccount> w = new Sdk.Wait<>();
            sys.xmLoginDemo(w);
            assertTrue(w.await().ok);
        }
        return sys;
    }

    /** Hands begin and end callbacks to a Wait: "ok" for onSuc, the callback's name otherwise. */
    static class Talk implements OnXmBeginTalkListener, OnXmEndTalkListener {
        /**
         * One latch per Talk, so a begin and its end each need their own object; outcomes other
         * than errors arrive as success with a name, letting tests compare one string.
         */
        final Sdk.Wait<String> w = new Sdk.Wait<>();

        public void onIPCIsTalking() {
            w.onSuc("ipc talking");
        }

        public void onOpenTalkErr(XmErrInfo err) {
            w.onErr(err);
        }

        public void onAlreadyTalking() {
            w.onSuc("already talking");
        }

        public void onNoRecordPermission() {
            w.onSuc("no record permission");
        }

        public void onSuc() {
            w.onSuc("ok");
        }

        public void onAlreadyClosed() {
            w.onSuc("already closed");
        }

        public void onTalkClosing() {
            w.onSuc("closing");
        }

        public void onCloseTalkErr(XmErrInfo err) {
            w.onErr(err);
        }
    }

    static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // At most 500 polls 10 ms apart, about 5 s; the condition is checked once more after the
        // loop, so a late true passes and a false fails the test.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    @Test
    public void talkSendsRecordedAudioUntilEnded() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        // The microphone hears a loud square wave.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Only the odd bytes, the high bytes of little-endian 16-bit samples, are written:
                // 0x40 for bytes 0 to 15, 0xc0 for 16 to 31, and so on, giving 8 samples high,
                // then 8 low.
                for (int i = 0; i + 1 < size; i += 2) {
                    buf[off + i + 1] = (byte) ((i / 16) % 2 == 0 ? 0x40 : 0xc0);
                }
                return size;
            }
        });
        IXmTalkManager talk = sys.xmGetTalkManager(1001);
        AtomicInteger volume = new AtomicInteger();
        // Two rounds show that a talk can be begun again on the same manager after it has been
        // ended.
        for (int round = 0; round < 2; round++) {
            Talk begin = new Talk();
            assertTrue(talk.xmBeginTalk(begin, volume::set));
            assertEquals("ok", begin.w.await().value);
            assertEquals(TalkState.Opened, talk.getCurState());
            assertTrue(CameraSettings.talking(1001));
            // Polled, since sent bytes and volume reports arrive after onSuc; volume is reset
            // after each round, so the second round must see fresh reports.
            waitFor(() -> CameraSettings.talkBytes(1001) > 0 && volume.get() > 60);

            Talk end = new Talk();
            assertTrue(talk.xmEndTalk(end));
            assertEquals("ok", end.w.await().value);
            assertFalse(CameraSettings.talking(1001));
            waitFor(() -> talk.getCurState() == TalkState.NoOpen);
            volume.set(0);
        }
        Talk again = new Talk();
        talk.xmEndTalk(again);
        // Ending with no talk open answers through onAlreadyClosed rather than an error.
        assertEquals("already closed", again.w.await().value);
    }

    @Test
    public void demoUserMayNotTalk() throws Exception {
        IXmSystem sys = as("demo", null);
        Talk begin = new Talk();
        assertFalse(sys.xmGetTalkManager(1003).xmBeginTalk(begin, v -> { }));
        // The refusal comes both as the false return and through onOpenTalkErr, which releases the
        // Wait with err set.
        assertEquals(XmErrInfo.ERR_ID_CtrlTalk, begin.w.await().err.errId);
        assertEquals(XmErrInfo.ERR_NO_PERMISSION_DENIED, begin.w.err.errCode);
        assertFalse(CameraSettings.talking(1003));
        // Without listeners a refusal is only the false returned.
        assertFalse(sys.xmGetTalkManager(1003).xmBeginTalk(null, null));
        assertFalse(sys.xmGetTalkManager(1003).xmEndTalk(null));
    }

    @Test
    public void talkWithoutListenersIsSentAndEnded() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                return size;
            }
        });
        IXmTalkManager talk = sys.xmGetTalkManager(1001);
        for (int round = 0; round < 2; round++) {
            // With no listeners, progress is seen only by polling the manager's state and the
            // camera side.
            assertTrue(talk.xmBeginTalk(null, null));
            waitFor(() -> talk.getCurState() == TalkState.Opened && CameraSettings.talkBytes(1001) > 0);
            assertTrue(talk.xmEndTalk(null));
            waitFor(() -> talk.getCurState() == TalkState.NoOpen && !CameraSettings.talking(1001));
        }
    }

    @Test(timeout = 30000)
    public void endWhileOpeningIsDoneWhenTheOpenFails() throws Exception {
        IXmSystem sys = as(Sdk.ALICE, Sdk.ALICE_PSW);
        IXmTalkManager talk = sys.xmGetTalkManager(1001);
        // onOpenTalkErr sleeps before answering, so the xmEndTalk called right after xmBeginTalk
        // is sent while the open is still pending.
        Talk begin = new Talk() {
            @Override
            public void onOpenTalkErr(XmErrInfo err) {
                try {
                    Thread.sleep(300); // the end request is waiting by now
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                super.onOpenTalkErr(err);
            }
        };
        Cameras.report(1001, 1003); // offline: the open fails
        try {
            assertTrue(talk.xmBeginTalk(begin, v -> { }));
            // The end is accepted while opening; the steps below check that it is used up by the
            // failed open and does not close the talk begun next.
            assertTrue(talk.xmEndTalk(new Talk()));
            assertEquals(XmErrInfo.ERR_NO_DEVICE_OFFLINE, begin.w.await().err.errCode);
        } finally {
            // Runs whether or not the asserts pass, so the camera reports 1002 again before the
            // next begin, which is expected to open.
            Cameras.report(1001, 1002);
        }
        waitFor(() -> talk.getCurState() == TalkState.NoOpen);
        // That end request does not end the next talk.
        Talk again = new Talk();
        assertTrue(talk.xmBeginTalk(again, v -> { }));
        assertEquals("ok", again.w.await().value);
        // A pause as long as the earlier sleep gives a leftover end request time to act before the
        // state is checked.
        Thread.sleep(300);
        assertEquals(TalkState.Opened, talk.getCurState());
        Talk end = new Talk();
        assertTrue(talk.xmEndTalk(end));
        assertEquals("ok", end.w.await().value);
    }

    @Test
    public void sharedUserMayNotChangeSettings() throws Exception {
        // 1001 is shared with bob: he may read its settings, not change them.
        IXmSystem sys = as("bob", "bob-pass2");
        Sdk.Wait<XmLanguage> get = new Sdk.Wait<>();
        sys.xmGetInfoManager(1001).xmGetLanguage(get);
        assertEquals(XmLanguage.CHINESE_S, get.await().value.getLangType());
        Sdk.Wait<Void> lang = new Sdk.Wait<>();
        // Each setter returns false and answers through onErr with its own errId and a
        // permission-denied code.
        assertFalse(sys.xmGetInfoManager(1001).xmSetLanguageType(lang, new XmLanguage(XmLanguage.ENGLISH)));
        assertEquals(XmErrInfo.ERR_ID_SetLanguage, lang.await().err.errId);
        assertEquals(XmErrInfo.ERR_NO_PERMISSION_DENIED, lang.err.errCode);
        Sdk.Wait<Void> motion = new Sdk.Wait<>();
        assertFalse(sys.xmGetInfoManager(1001).xmSetMotionParams(motion, new XmMotionParam()));
        assertEquals(XmErrInfo.ERR_ID_SetMotionParam, motion.await().err.errId);
    }
}
