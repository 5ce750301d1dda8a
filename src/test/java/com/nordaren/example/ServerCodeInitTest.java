package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerCodeInitTest {

    @Test
    public void initWithServerCode() throws Exception {
        Sdk.startConfigServer();
        IXmSystem sys = XmSystem.getInstance();
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        sys.xmInitWithServerCode(Sdk.context(), "eu1", w);
        assertTrue(w.await().ok);
        assertTrue(sys.isInited());
        assertEquals("eu1", sys.xmGetServerCode());
        assertEquals("", sys.xmGetUserLoginCountry());
    }
}
