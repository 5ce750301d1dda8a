/*
 * Records the playing stream to an MP4 file through the subclass's startRecord and stopRecord
 * hooks and tracks whether a recording is active. xmRecord writes to a temporary name ending in
 * "_" and keeps it in recordPath. xmStopRecord then deletes a result that is too small or renames
 * it to the final name. A successful xmRecord must come before xmStopRecord, since the latter
 * reads recordPath.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.util.StorageUtils;

import java.io.File;

public abstract class RecordController extends CaptureController implements INordaRenRecordCtrl {
    private boolean recording = false;
    private OnXmRecordEventListener recordListener;
    private String recordPath;

    abstract protected boolean startRecord(String pathName);
    abstract protected long stopRecord();
    abstract protected boolean setRecordListener(OnXmRecordEventListener l);

    public boolean xmRecord(String cacheDir, String fileName) {
        if (!StorageUtils.hasEnoughSpace(cacheDir, 30) || !StorageUtils.createParentDirs(cacheDir)) {
            xmSysApi.native_cacheErrData(0, XmErrInfo.ERR_NO_HAVE_NO_MEMERY, "have enough memory in your phone!!");
            return false;
        }

        if (!fileName.endsWith(".mp4")) {
            fileName += ".mp4";
        }

        // 录制中使用带"_"后缀的临时文件名，停止录制后再改回
        fileName += "_";

        // For cacheDir "/dir" and fileName "clip" the path is "/dir/clip.mp4_"; the separator is
        // added whether or not cacheDir already ends with one.
        String path = cacheDir + File.separator + fileName;
        boolean ret = startRecord(path);
        if (ret) {
            recordPath = path;
            recording = true;
        }
        return ret;
    }

    public String xmStopRecord() {
        String ret = null;
        // Cleared before the native stop, so isRecording reads false even when stopping fails.
        recording = false;

        long fsize = stopRecord();

        logger.log("@xmStopRecord  res:{}",fsize);

        if (fsize > 0) {
            File file = new File(recordPath);
            // Drops the trailing "_" added by xmRecord, so "/dir/clip.mp4_" becomes
            // "/dir/clip.mp4"; null is returned when the size is not positive, the file is
            // deleted, or the rename fails.
            String finalPath = recordPath.substring(0, recordPath.length() - 1);
            if (fsize < 40) {
                file.delete();
            }
            else {
                if (file.renameTo(new File(finalPath))) {
                    ret = finalPath;
                }
            }
        }

        return ret;
    }

    public boolean reigsterOnXmRecordEventListener(OnXmRecordEventListener l) {
        this.recordListener = l;
        return setRecordListener(l);
    }
    public boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener l) {
        // Compares by reference, so only the instance last registered can be removed.
        if (recordListener == l) {
            recordListener = null;
            return setRecordListener(null);
        }
        return false;
    }
    public boolean isRecording() {
        return recording;
    }
}
