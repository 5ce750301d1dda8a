package com.nordaren.example;

import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.sys.XmSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in a JVM of its own, where nothing has inited the SDK. */
@RunWith(RobolectricTestRunner.class)
public class BeforeInitTest {

    @Test(expected = NotInitException.class)
    public void loginBeforeInitThrows() throws Exception {
        XmSystem.getInstance().xmLogin(Sdk.ALICE, Sdk.ALICE_PSW, new Sdk.Wait<>());
    }
}
