/*
 * Runs native initialisation on its own thread: run passes the stored init info to native_xmInit
 * through the system's api and writes the result into the shared AtomicBoolean, for any holder of
 * that object to read.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmSysDataDef;

import java.util.concurrent.atomic.AtomicBoolean;

class InitThread extends Thread {
    final XmSysDataDef.XmInitInfo info;
    final AtomicBoolean result;
    final XmSystem system;

    InitThread(final XmSystem system, final AtomicBoolean result, final XmSysDataDef.XmInitInfo info) {
        super();
        this.system = system;
        this.result = result;
        this.info = info;
    }


    @Override
    public void run() {
        super.run();
        this.result.set(this.system.api.native_xmInit(this.info));
    }
}
