/*
 * Checks a successful init and the calls that depend on it. These are the server code and country
 * the init sets, relocation with and without a callback, parsing a country code into a server
 * code, the pano list loaded from the config server, and the logger listener. Every test starts
 * from Sdk.init on the shared XmSystem singleton.
 */
package com.nordaren.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.sys.PanoExProvider;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /** Init, then relocation: the only test here that looks at the server code, which relocation changes. */
    @Test
    public void initWithKnownCountryThenRelocate() throws Exception {
        IXmSystem sys = Sdk.init();
        assertTrue(sys.isInited());
        assertEquals("cn1", sys.xmGetServerCode());
        assertEquals("CN", sys.xmGetUserLoginCountry());

        Sdk.Wait<Void> same = new Sdk.Wait<>();
        sys.xmReLocateCountry("CN", same);
        // Relocating to the country already in use is refused with this code.
        assertEquals(500003, same.await().err.errCode);

        Sdk.Wait<Void> moved = new Sdk.Wait<>();
        sys.xmReLocateCountry("US", moved);
        assertTrue(moved.await().ok);
        assertEquals("us1", sys.xmGetServerCode());
        assertEquals("US", sys.xmGetUserLoginCountry());
    }

    /** A relocation without a callback frees the next one, which goes back to the first country. */
    @Test
    public void relocateWithoutCallback() throws Exception {
        IXmSystem sys = Sdk.init();
        String country = sys.xmGetUserLoginCountry();
        // With a null listener the only result seen here is whether the call started.
        assertTrue(sys.xmReLocateCountry("DE", null));
        AtomicReference<Sdk.Wait<Void>> back = new AtomicReference<>();
        // Called again while the first relocation still runs (500001).
        assertTrue("relocation blocks", Sdk.endsWithin(5000, () -> {
            // Each try gets a fresh Wait, so once the loop ends, back holds the Wait of the call
            // that started; endsWithin bounds the loop at 5000 ms.
            do {
                back.set(new Sdk.Wait<>());
                Thread.yield();
            } while (!sys.xmReLocateCountry(country, back.get()));
        }));
        assertTrue(back.get().await().ok);
        assertEquals(country, sys.xmGetUserLoginCountry());
    }

    @Test
    public void parseCountryCode() throws Exception {
        Sdk.init();
        Sdk.Wait<String> known = new Sdk.Wait<>();
        XmSystem.getInstance().xmParseCountryCodeToServerCode("DE", known);
        assertEquals("eu1", known.await().value);
        Sdk.Wait<String> empty = new Sdk.Wait<>();
        XmSystem.getInstance().xmParseCountryCodeToServerCode("", empty);
        // An empty country code fails; only the presence of an error is checked, not its code.
        assertTrue(empty.await().err != null);
    }

    @Test
    public void panoListFromConfigServer() throws Exception {
        Sdk.init();
        // The system singleton also implements PanoExProvider, and the cast reaches the list the
        // init loaded.
        XmPanoEx[] list = ((PanoExProvider) XmSystem.getInstance()).getPanoList();
        assertEquals(2, list.length);
        assertEquals("F180", list[0].getmLens());
        assertEquals(3, list[0].getmPanoTypeEx());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, list[0].getmCorrectData());
        assertArrayEquals(new byte[]{10, 11, 12}, list[1].getmCorrectData());
    }

    @Test
    public void loggerListenerReceivesSdkLog() throws Exception {
        List<String> lines = new CopyOnWriteArrayList<>();
        // Registered before init, so lines logged during init are kept as well.
        XmSystem.getInstance().xmGetLoggerConfiger().registerOnLogListener(lines::add);
        Sdk.Wait<String> w = new Sdk.Wait<>();
        Sdk.init();
        XmSystem.getInstance().xmParseCountryCodeToServerCode("US", w);
        w.await();
        // The joined lines serve as the failure message, so a missing line shows what was logged
        // instead.
        assertTrue(lines.toString(), lines.toString().contains("countrycode:US parse servercode:us1"));
        assertEquals(4, XmSystem.getInstance().xmGetSDKVersionCode());
        assertEquals("1.3.0", XmSystem.getInstance().xmGetSDKVersion());
    }
}
