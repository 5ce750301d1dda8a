package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.sysInterface.IXmSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initWithKnownCountry() throws Exception {
        IXmSystem sys = Sdk.init();
        assertTrue(sys.isInited());
        assertEquals("cn1", sys.xmGetServerCode());
        assertEquals("CN", sys.xmGetUserLoginCountry());
    }
}
