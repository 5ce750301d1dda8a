/*
 * Runs the native camera lock for XmRealplayController on its own thread and stores the result in
 * a shared AtomicBoolean, which the starting task reads after join returns.
 */
package com.nordaren.core.play;

import java.util.concurrent.atomic.AtomicBoolean;

class RealplayLockThread extends Thread {
    final int cameraId;
    final AtomicBoolean lockResult;
    final XmRealplayController owner;

    RealplayLockThread(XmRealplayController owner, int cameraId, AtomicBoolean lockResult) {
        this.owner = owner;
        this.cameraId = cameraId;
        this.lockResult = lockResult;
    }

    @Override
    public void run() {
        super.run();

        boolean res = owner.native_xmLockCamera(cameraId);
        lockResult.set(res);
    }
}
