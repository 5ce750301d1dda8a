/*
 * Exercises the account manager's verify-code, registration, password-reset and account-lookup
 * jobs through Robolectric. Every job answers through an Sdk.Wait. call() wraps each request so
 * that a job whose previous task is still finishing is simply asked again. code() reads verify
 * codes back from ShadowXmSysApi, and the countdown and event listeners feed queues that the tests
 * poll.
 */
package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cloud.ShadowXmSysApi;

/**
 * The account manager's jobs. Each test uses accounts of its own: a code request holds its
 * account for 90 seconds, and the world stays changed for the whole class.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * One request under test: it returns true when accepted, and false when refused at once with
     * w.err already set.
     */
    private interface Call<T> {
        boolean run(Sdk.Wait<T> w);
    }

    private static IXmAccountManager am() throws Exception {
        // Sets up the system before its account manager is fetched from the singleton.
        Sdk.init();
        return XmSystem.getInstance().xmGetAccountManager();
    }

    /** Makes a call and waits for its answer; calls again while the job's last task still finishes. */
    private static <T> Sdk.Wait<T> call(Call<T> call) throws Exception {
        // At most 100 tries, 20 ms apart: about two seconds of waiting before giving up.
        for (int i = 0; i < 100; i++) {
            Sdk.Wait<T> w = new Sdk.Wait<>();
            // Any other refusal is final. Its error is already in w, so await returns it for the
            // test to check.
            if (call.run(w) || w.err.errCode != XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING) {
                return w.await();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("job stays busy");
    }

    /** Asks for a verify code for the user and reads it as the SMS brings it. */
    private static String code(String user) throws Exception {
        IXmAccountManager am = am();
        // The request must be accepted before a code can be read back.
        assertTrue(call(w -> am.xmGetVerifycode(user, w)).ok);
        return ShadowXmSysApi.lastCode("#nd#" + user);
    }

    /** What xmCheckVerifyCode answered: "right", "none", "wrong" or the error. */
    private static Object check(String user, String code) throws Exception {
        IXmAccountManager am = am();
        // Maps the listener's four outcomes onto one Wait<Object>, three of them as success
        // values.
        return call((Sdk.Wait<Object> w) -> am.xmCheckVerifyCode(user, code, new OnCheckVerifyCodeListener() {
            public void onErr(XmErrInfo err) {
                w.onErr(err);
            }

            public void onSuc() {
                w.onSuc("right");
            }

            public void onCodeNotExist() {
                w.onSuc("none");
            }

            public void onCodeNotCorrect() {
                w.onSuc("wrong");
            }
        })).value;
    }

    /** Logs in afresh, logging out whoever is in. */
    private static Sdk.Wait<XmAccount> login(String user, String psw) throws Exception {
        IXmSystem sys = Sdk.init();
        // Logs out only if someone is in, then returns the awaited result, whether success or
        // error.
        if (sys.xmGetCurAccount() != null) {
            sys.xmLogout();
        }
        Sdk.Wait<XmAccount> w = new Sdk.Wait<>();
        sys.xmLogin(user, psw, w);
        return w.await();
    }

    private static void assertPassword(String user, String good, String old) throws Exception {
        // Checks both ways: the good password logs in, and the old one now gives a key error.
        assertTrue(login(user, good).ok);
        assertEquals(XmErrInfo.ERR_NO_USER_KEYERR, login(user, old).err.errCode);
    }

    private static BlockingQueue<String> pswEvents() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        // Password-change events carry the account name and are queued so tests can poll them
        // after the reset has answered.
        Sdk.init().xmGetSysEventDistributor().registerOnPswModifyListener(events::add);
        return events;
    }

    @Test
    public void registerNeedsCodeAndFreeName() throws Exception {
        IXmAccountManager am = am();
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        XmSysEvent.OnXmAccountRegisteredListener l = events::add;
        XmSystem.getInstance().xmGetSysEventDistributor().registerOnAccountRegisteredListener(l);
        String code = code("erin");

        // Prefixing 'x' makes a code that cannot match, so registration fails with a wrong-code
        // error and creates no account.
        assertEquals(XmErrInfo.ERR_NO_USER_VERIFYCODE_WRONG,
                call(w -> am.xmRegisterAccount("erin", "erin-pw", "x" + code, w)).err.errCode);
        assertFalse(login("erin", "erin-pw").ok);
        assertTrue(call(w -> am.xmRegisterAccount("erin", "erin-pw", code, w)).ok);
        // poll() does not wait, so the registered event must already be queued by the time the
        // register call has answered.
        assertEquals("erin", events.poll());
        assertEquals("erin", login("erin", "erin-pw").value.getmUsername());

        // bob already exists, so registering him again is an illegal parameter and fires no event.
        assertEquals(XmErrInfo.ERR_NO_ILLEGAL_PARAM,
                call(w -> am.xmRegisterAccount("bob", "other", "123456", w)).err.errCode);
        assertTrue(events.isEmpty());
    }

    /** The seconds left of the user's verify-code window, as the countdown ticks. */
    private static BlockingQueue<Integer> ticks(IXmAccountManager am, String user) {
        BlockingQueue<Integer> ticks = new LinkedBlockingQueue<>();
        // The listener gets every account's countdown, but only the named user's remaining seconds
        // are queued.
        am.setOnVerifyCodeTimeLimitListener((account, remaining) -> {
            if (account.equals(user)) {
                ticks.add(remaining);
            }
        });
        return ticks;
    }

    @Test
    public void verifyCodeCountsDownPerAccount() throws Exception {
        IXmAccountManager am = am();
        BlockingQueue<Integer> ticks = ticks(am, "dave");
        // dave's window is 90 seconds, so the first tick reports 89.
        assertTrue(call(w -> am.xmGetVerifycode("dave", w)).ok);
        for (int left = 89; left >= 87; left--) {
            long start = System.nanoTime();
            assertEquals(left, (int) ticks.poll(5, TimeUnit.SECONDS));
            // Each tick after the first arrives at least 800 ms after the previous one was taken,
            // so 89, 88 and 87 come about a second apart.
            assertTrue(left == 89 || System.nanoTime() - start > TimeUnit.MILLISECONDS.toNanos(800));
        }
        // While dave's window is open, a second request for dave is refused with the limit error.
        assertEquals(XmErrInfo.ERR_NO_VERIFY_LIMIT, call(w -> am.xmGetVerifycode("dave", w)).err.errCode);
        // ed gets a window of his own, while dave's countdown goes on and next reports 86.
        assertTrue(call(w -> am.xmGetVerifycode("ed", w)).ok);
        assertEquals(86, (int) ticks.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void failedCodeRequestKeepsOtherAccountsCounting() throws Exception {
        IXmAccountManager am = am();
        BlockingQueue<Integer> ticks = ticks(am, "gus");
        assertTrue(call(w -> am.xmGetVerifycode("gus", w)).ok);
        assertEquals(89, (int) ticks.poll(5, TimeUnit.SECONDS));
        // A request for a blank name fails to send, and gus's countdown goes on undisturbed to 88.
        assertEquals(XmErrInfo.ERR_NO_USER_SEND_VERIFYCODE, call(w -> am.xmGetVerifycode(" ", w)).err.errCode);
        assertEquals(88, (int) ticks.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void checkVerifyCodeReachesItsThreeAnswers() throws Exception {
        // Before any code has been asked for fay the answer is 'none', so this check has to come
        // first.
        assertEquals("none", check("fay", "123456"));
        String code = code("fay");
        // A code that does not match gives 'wrong', and the real one gives 'right'.
        assertEquals("wrong", check("fay", "x" + code));
        assertEquals("right", check("fay", code));
    }

    @Test
    public void checkAccountExistKnowsUsers() throws Exception {
        IXmAccountManager am = am();
        // alice is a known account and nobody is not.
        assertEquals(Boolean.TRUE, call((Sdk.Wait<Boolean> w) -> am.xmCheckAccountExist("alice", w)).value);
        assertEquals(Boolean.FALSE, call((Sdk.Wait<Boolean> w) -> am.xmCheckAccountExist("nobody", w)).value);
    }

    @Test
    public void resetByOldPassword() throws Exception {
        IXmAccountManager am = am();
        BlockingQueue<String> events = pswEvents();
        // A wrong old password gives a key error and changes nothing.
        assertEquals(XmErrInfo.ERR_NO_USER_KEYERR,
                call(w -> am.xmResetPswByOldPsw("bob", "bob-new", "wrong", w)).err.errCode);
        assertTrue(call(w -> am.xmResetPswByOldPsw("bob", "bob-new", "bob-pass2", w)).ok);
        // The successful reset fires the password event for bob before its answer returns.
        assertEquals("bob", events.poll());
        // From now on bob-new logs in and bob-pass2 is refused.
        assertPassword("bob", "bob-new", "bob-pass2");
    }

    @Test
    public void resetByVerifyCode() throws Exception {
        IXmAccountManager am = am();
        BlockingQueue<String> events = pswEvents();
        String code = code("alice");
        // A code that does not match is refused, and ALICE's password stays as it was.
        assertEquals(XmErrInfo.ERR_NO_USER_VERIFYCODE_WRONG,
                call(w -> am.xmResetPswByVerifycode("alice", "alice-new", "x" + code, w)).err.errCode);
        // The real code resets the password and fires the event for alice.
        assertTrue(call(w -> am.xmResetPswByVerifycode("alice", "alice-new", code, w)).ok);
        assertEquals("alice", events.poll());
        assertPassword("alice", "alice-new", Sdk.ALICE_PSW);
    }

    @Test
    public void failedCodeRequestDoesNotHoldTheAccount() throws Exception {
        IXmAccountManager am = am();
        // Both blank-name requests fail the same way. The second is not refused by a limit, so the
        // failure opened no window.
        assertEquals(XmErrInfo.ERR_NO_USER_SEND_VERIFYCODE, call(w -> am.xmGetVerifycode(" ", w)).err.errCode);
        assertEquals(XmErrInfo.ERR_NO_USER_SEND_VERIFYCODE, call(w -> am.xmGetVerifycode(" ", w)).err.errCode);
        // No code was stored for the prefixed blank name.
        assertNull(ShadowXmSysApi.lastCode("#nd#"));
    }

    @Test
    public void resetsOfUnknownOrUnaskedAccountsFail() throws Exception {
        IXmAccountManager am = am();
        BlockingQueue<String> events = pswEvents();
        // Resetting an unknown account gives a not-exist error.
        assertEquals(XmErrInfo.ERR_NO_USER_NOTEXIST,
                call(w -> am.xmResetPswByOldPsw("nobody", "new", "old", w)).err.errCode);
        // bob never asks for a code in this class, so a reset by code finds none.
        assertEquals(XmErrInfo.ERR_NO_USER_VERIFYCODE_NULL,
                call(w -> am.xmResetPswByVerifycode("bob", "new", "123456", w)).err.errCode);
        // Neither failed reset fires a password event.
        assertTrue(events.isEmpty());
    }
}
