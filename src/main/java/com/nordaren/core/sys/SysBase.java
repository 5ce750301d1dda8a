/*
 * Gives every subclass the shared system, native API and logger, taken from the singletons when
 * each instance is constructed.
 */
package com.nordaren.core.sys;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.sysInterface.IXmSystem;

public class SysBase {
    public IXmLogger logger;
    protected IXmSystem xmSystem;
    protected XmSysApi xmSysApi;

    public SysBase()
    {
        xmSystem = XmSystem.getInstance();
        xmSysApi = XmSysApi.getInstance();
        logger = XmSystem.getSysInstance().getLogger();
    }
}
