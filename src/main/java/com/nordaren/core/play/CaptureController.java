/*
 * Takes a still image from the playing stream in the background and reports the saved path or an
 * error through a listener. xmCapture refuses to start while an earlier capture task is unfinished
 * or storage checks fail, builds the target path with buildCapturePath, then submits a task that
 * calls the subclass's capture and checks the written file. The captureTask field is the only
 * guard against overlapping captures, and the task clears it when it ends.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.INordaRenCaptureCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.util.StorageUtils;
import com.nordaren.util.task.RequestTask.ChainedFutureTask;
import com.nordaren.util.task.RequestTask;

import java.io.File;

public abstract class CaptureController extends XmBasePlayController implements INordaRenCaptureCtrl {
    /**
     * Set by xmCapture and cleared by its own task at the end; while it is non-null and
     * unfinished, further xmCapture calls fail at once.
     */
    ChainedFutureTask captureTask;

    abstract protected boolean capture(String pathname);

    /**
     * Returns null when the directory is missing and cannot be created; otherwise adds ".jpg" and
     * a separator only where absent, so ("/data/cap", "a") and ("/data/cap/", "a.jpg") both give
     * "/data/cap/a.jpg".
     */
    protected String buildCapturePath(String cacheDir, String imageName) {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            if(!dir.mkdirs()) return null;
        }

        String capName = imageName;

        if (!capName.endsWith(".jpg")) {
            capName += ".jpg";
        }

        String cd = cacheDir;
        if (!cd.endsWith(File.separator)) {
            cd += File.separator;
        }

        return cd + capName;
    }

    /**
     * Returns true once the task is queued; the image path or the error arrives later through the
     * listener.
     */
    public boolean xmCapture(final String cacheDir, final String imageName, final OnXmListener<String> listener) {
        if(captureTask != null && !captureTask.isDone()) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Capture, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        if (!StorageUtils.hasEnoughSpace(cacheDir, 1) || !StorageUtils.createParentDirs(cacheDir)) {
            xmSysApi.native_cacheErrData(0, XmErrInfo.ERR_NO_HAVE_NO_MEMERY, "have enough memory in your phone!!");
            listener.onErr(this.system.xmGetErrInfo());
            return false;
        }

        final String capturePath = buildCapturePath(cacheDir, imageName);
        if (capturePath == null) {
            listener.onErr(new XmErrInfo(0, 12, ""));
            return false;
        }

        captureTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                if (capture(capturePath)) {
                    File file = new File(capturePath);
                    long fileLen = file.length();
                    // 过小的文件视为截图失败
                    if (fileLen < 10240) {
                        // Files under 10240 bytes are deleted so a failed capture leaves nothing
                        // behind, and the error reported is whatever XmSystem currently holds.
                        file.delete();
                        listener.onErr(XmSystem.getInstance().xmGetErrInfo());
                    }
                    else {
                        listener.onSuc(capturePath);
                    }
                } else {
                    listener.onErr(XmSystem.getInstance().xmGetErrInfo());
                }

                captureTask = null;
            }
        });

        return true;
    }
}
