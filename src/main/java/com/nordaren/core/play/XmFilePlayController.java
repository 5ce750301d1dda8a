/*
 * Plays a video file or a JPEG into a GL view through native methods, on top of the display wiring
 * inherited from the base controller. Each play method refuses when its flag already shows
 * playback or the file is missing. It then attaches the display, calls native code and detaches
 * again if the native call fails. The flags fileplaying and jpgPlaying track state between calls,
 * and a one-permit semaphore per mode brackets the play and stop steps. The stop methods return
 * true when nothing is playing and clear their flag only on native success.
 */
package com.nordaren.core.play;

import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.util.log.Logger;

import java.io.File;
import java.util.concurrent.Semaphore;

public class XmFilePlayController extends CaptureController implements IXmFilePlayCtrl {
    private boolean fileplaying;// 判断是否正在文件播放
    private boolean jpgPlaying;// 判断Jpg文件是否正在文件播放
    private Semaphore fileSemaphore;
    private Semaphore jpgSemaphore;// Jpg加锁解锁的锁

    /**
     * The constructor is private, so no outside class can create an instance with new; both modes
     * start idle with one permit each.
     */
    private XmFilePlayController() {
        fileplaying = false;
        jpgPlaying = false;
        fileSemaphore = new Semaphore(1);
        jpgSemaphore = new Semaphore(1);
    }

    @Override
    protected boolean capture(String filename) {
        return native_capture(filename);
    }

    private native boolean native_playJpg(String filename);

    private native boolean native_stopJpg();

    private native boolean native_pausePlay();

    private native boolean native_resumePlay();

    private native boolean native_playfile(String filename);

    private native boolean native_stop_playfile();

    private native boolean native_capture(String filename);

    private native boolean native_setFileReadLisener(OnXmFileReadListener listener);

    @Override
    public boolean isFileplaying() {
        return fileplaying;
    }

    @Override
    public boolean isJpgPlaying() {
        return jpgPlaying;
    }

    @Override
    public synchronized boolean playFile(final IXmGlView glView, final String filename) {
        // The playing check comes before the existence check here, while playJpg checks existence
        // first; both orders return false without attaching.
        if (fileplaying)
        {
            return false;
        }
        File file = new File(filename);
        if (!file.exists())
            return false;
        try {
            fileSemaphore.acquire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The flag is raised before the native call, and only the native result decides the return
        // value; the boolean from attachDisplayView is not used.
        fileplaying = true;
        this.attachDisplayView(glView);
        boolean res = native_playfile(filename);
        logger.log("playFile filename:{},res:{}", filename, res);
        if (res) {
            fileplaying = true;
        } else {
            // On failure the flag is cleared and the display wiring is undone, so a later playFile
            // can try again.
            fileplaying = false;
            this.detachDisplayView();
        }
        fileSemaphore.release();
        return res;

    }

    //打开jpg
    @Override
    public synchronized boolean playJpg(final IXmGlView glView, final String filename) {
        // Same flow as playFile, but the semaphore is released separately in each branch.
        Logger.log("playJpg", "------playJpg------------------");
        File file = new File(filename);
        if (!file.exists()) {
            Logger.log("playJpg", "------playJpg-------1-----------");
            return false;
        }
        if (jpgPlaying)
        {
            Logger.log("playJpg", "------playJpg-------2-----------");
            return false;
        }
        try {
            jpgSemaphore.acquire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        jpgPlaying = true;
        this.attachDisplayView(glView);
        boolean res = native_playJpg(filename);
        logger.log("PlayJpg filesize:{},res:{}", file.length(), res);
        if (res) {
            jpgPlaying = true;
            jpgSemaphore.release();
        } else {
            jpgPlaying = false;
            this.detachDisplayView();
            jpgSemaphore.release();
        }
        return res;
    }

    //关闭jpg
    @Override
    public synchronized boolean stopJpg() {
        // Acquiring and immediately releasing the permit waits for any holder to finish before
        // stopping.
        if (!jpgPlaying) {
            return true;
        } else {
            try {
                jpgSemaphore.acquire();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            jpgSemaphore.release();
            // The display is detached before the native stop. If native_stopJpg fails, jpgPlaying
            // stays true and playJpg keeps returning false.
            detachDisplayView();
            boolean res = native_stopJpg();
            if (res) {
                jpgPlaying = false;
            }
            logger.log("stopJpg res:{}", res);
            return res;
        }
    }

    @Override
    public synchronized boolean stopFile() {
        if (!fileplaying)
            return true;

        // Unlike stopJpg, the display is detached before waiting on the semaphore.
        detachDisplayView();

        try {
            fileSemaphore.acquire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        fileSemaphore.release();

        boolean res = native_stop_playfile();
        // On native failure fileplaying stays true, so playFile keeps refusing until a stop
        // succeeds.
        if (res) {
            fileplaying = false;
        }
        logger.log("stopFile res:{}", res);
        return res;

    }

    /**
     * pause and resume go straight to native code without checking the playing flags or
     * semaphores.
     */
    @Override
    public boolean pause() {
        return native_pausePlay();
    }

    @Override
    public boolean resume() {
        return native_resumePlay();
    }

    /**
     * Kept only so unregisterFileReadListener can check which listener the native side currently
     * holds.
     */
    private OnXmFileReadListener fileReadListener;

    @Override
    public void registerFileReadListener(OnXmFileReadListener listener) {
        // Replaces any earlier listener both here and on the native side.
        fileReadListener = listener;
        native_setFileReadLisener(listener);
    }

    @Override
    public void unregisterFileReadListener(OnXmFileReadListener listener) {
        // Reference comparison: unregistering a listener that is not the current one, including
        // null when one is set, is ignored.
        if (fileReadListener == listener) {
            fileReadListener = null;
            native_setFileReadLisener(null);
        }
    }

}
