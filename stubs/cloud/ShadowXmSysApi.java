// Stand-in for the natives of XmSysApi in the maker's closed library: each answers from the
// camera-cloud world (CameraCloud) and its own arguments.
package cloud;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmSysDataDef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.nordaren.core.sys.XmSysApi", isInAndroidSdk = false)
public class ShadowXmSysApi {
    static final int EVENT_INITED = 20016;

    /** The pano parameters the SDK handed in at init. */
    public static XmPanoEx[] panoExs;

    @Implementation
    protected XmErrInfo native_getErrData() {
        return CameraCloud.lastErr;
    }

    @Implementation
    protected void native_cacheErrData(int errCode, int sysCode, String exInfo) {
        CameraCloud.lastErr = new XmErrInfo(sysCode, errCode, exInfo);
    }

    @Implementation
    protected void native_registeEventDistributor(XmSysEventDistributor distributor) {
        CameraCloud.distributor = distributor;
    }

    // ---- init ----

    @Implementation
    protected boolean native_xmInit(XmSysDataDef.XmInitInfo info) {
        if (info.MgrIp == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_INIT, XmErrInfo.ERR_NO_MGR_NOLINK, "no manager address");
        }
        CameraCloud.mgrIp = info.MgrIp;
        CameraCloud.raise(EVENT_INITED, null);
        return true;
    }

    @Implementation
    protected boolean native_xmReConfigMgrIp(String mgrIp) {
        if (mgrIp == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_INIT, XmErrInfo.ERR_NO_MGR_NOLINK, "no manager address");
        }
        CameraCloud.mgrIp = mgrIp;
        return true;
    }

    @Implementation
    protected boolean native_xmPanoExInit(XmPanoEx[] xmPanoExs) {
        panoExs = xmPanoExs;
        return true;
    }

    // ---- login, cameras, sharing ----

    // ---- account manager ----

    // ---- camera settings and talk ----

    // ---- binding by sound wave ----

    // ---- controllers and streams ----
}
