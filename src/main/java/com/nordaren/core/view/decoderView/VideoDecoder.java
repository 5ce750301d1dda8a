/*
 * Wraps an Android MediaCodec "video/avc" decoder that renders straight onto a RenderTarget's
 * surface. The codec is made lazily by the first queueInput, from the size and the two
 * codec-specific data buffers given to the constructor; drainOutput then pulls decoded frames and
 * releases them to the surface. Input and output each hold their own lock so feeding and draining
 * can run on different threads, while flush and release take both. After release every queueInput
 * and drainOutput returns false.
 */
package com.nordaren.core.view.decoderView;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.view.decoderView.common.DirectBuffers;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class VideoDecoder implements RenderTarget.ReleaseListener {
    private MediaCodec codec;
    /**
     * True only after configure both created and started a codec; queueInput and drainOutput test
     * it to decide whether to configure.
     */
    private boolean configured = false;
    private ByteBuffer configData0;
    private ByteBuffer configData1;
    /**
     * Set by release and never cleared; queueInput and drainOutput test it first and return false.
     */
    private boolean released = false;
    /**
     * Where both locks are held (flush, release) they are taken input first, then output; keep
     * that order when adding such a method.
     */
    private ReentrantLock inputLock = new ReentrantLock();
    private ReentrantLock outputLock = new ReentrantLock();
    private RenderTarget renderTarget;
    private int width;
    private int height;
    private boolean firstFrame = true;//第一次接收到视频帧

    /**
     * Cached right after start and refreshed on INFO_OUTPUT_BUFFERS_CHANGED; only passed on to
     * renderFrame.
     */
    private ByteBuffer[] outputBuffers;
    /**
     * Set on INFO_OUTPUT_FORMAT_CHANGED and never reset here; once true, DecodeLoop stops its
     * immediate second drainOutput call.
     */
    private boolean formatChanged = false;
    private boolean endOfStream = false;

    /**
     * No codec is created here; csd0 and csd1 are kept as direct buffers and later set as csd-0
     * and csd-1 in configure.
     */
    public VideoDecoder(RenderTarget renderTarget, int width, int height, byte[] csd0, byte[] csd1) {
        this.renderTarget = renderTarget;
        this.width = width;
        this.height = height;
        this.configData0 = DirectBuffers.toDirectBuffer(csd0);
        this.configData1 = DirectBuffers.toDirectBuffer(csd1);
    }

    /*-------------是否为此解码器-------------*/
    public boolean matchesSize(int w, int h) {
        // Exact match on both axes: a 1280x720 decoder accepts (1280, 720) but not (720, 1280).
        if ((this.width == w) && (this.height == h)) {
            return true;
        }
        return false;
    }

    /*-------------配置手机硬解码器-------------*/
    // Synchronized: queueInput and drainOutput may both configure, under different locks; the
    // later caller then keeps the codec the first one made.
    public synchronized boolean configure() {
        if (this.configured) {
            return true;
        }
        // The mime is fixed, so every stream fed to this decoder must be H.264.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        // Input buffers are sized width*height bytes, e.g. 1280x720 gives 921600; an access unit
        // larger than that will not fit in queueInput.
        mediaFormat.setInteger("max-input-size", width * height);
        mediaFormat.setByteBuffer("csd-0", configData0);
        mediaFormat.setByteBuffer("csd-1", configData1);
        if (mediaFormat == null) {
            return false;
        }

        String mime = mediaFormat.getString("mime");
        try {
            // A failed create leaves codec null, which the next check turns into false.
            this.codec = MediaCodec.createDecoderByType(mime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.codec == null) {
            return false;
        }
        try {
            // Binding the target's surface means frames reach it when drainOutput releases them
            // with render set to true.
            this.codec.configure(mediaFormat, this.renderTarget.getSurface(), null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            XmSystem.getSysInstance().getLogger().log("----mediaCodec.configure exception-----");
            this.codec.release();
            this.codec = null;
            return false;
        }
        try {
            this.codec.start();
            // This decoder becomes the target's release listener only once the codec has started.
            this.renderTarget.setReleaseListener(this);
            outputBuffers = codec.getOutputBuffers();
        } catch (Exception e) {
            e.printStackTrace();
            XmSystem.getSysInstance().getLogger().log("----mediaCodec.start exception-----");
            this.codec.release();
            this.codec = null;
        }
        // A start failure nulled codec above, so configured stays false and the next queueInput
        // tries again with a fresh codec.
        this.configured = (this.codec != null);
        return this.configured;
    }

    /**
     * Discards queued input and pending output inside the codec; holding both locks keeps
     * queueInput and drainOutput off the codec meanwhile.
     */
    public void flush() {
        this.inputLock.lock();
        this.outputLock.lock();
        if (this.codec != null) {
            try {
                this.codec.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.outputLock.unlock();
        this.inputLock.unlock();
    }

    /*-------------关闭硬解码-------------*/
    public void release() {
        this.inputLock.lock();
        this.outputLock.lock();
        if (this.codec != null) {
            try {
                this.codec.stop();
                this.codec.release();
            } catch (Exception e) {
                XmSystem.getSysInstance().getLogger().log("----mediaCodec.stop exception-----");
                e.printStackTrace();
                // a codec in an error state refuses stop; it is released all the same
                this.codec.release();
            }
            this.codec = null;
        }
        // Set even when no codec was ever made, so a decoder released before its first input can
        // never configure.
        this.released = true;
        this.outputLock.unlock();
        this.inputLock.unlock();
    }

    @Override
    public void onRelease() {

    }

    /*-------------开始硬解码, 既添加数据到输入缓冲区-------------*/
    public boolean queueInput(byte[] data, int pos, int length) {
        // Every return below unlocks inputLock by hand; any new early return must do the same.
        this.inputLock.lock();
        if (this.released) {
            this.inputLock.unlock();
            return false;
        }
        if (!this.configured) {
            // The first input creates the codec; drainOutput cannot, since it returns false while
            // codec is null.
            if (!configure()) {
                this.inputLock.unlock();
                return false;
            }
        }
        // Input is dropped, not buffered, while the target is locked or its surface invalid; the
        // caller only sees false.
        if ((this.codec == null) || (this.renderTarget.isLocked()) || (!this.renderTarget.getSurface().isValid())) {
            this.inputLock.unlock();
            return false;
        }
        ByteBuffer[] inputBuffers = null;
        int index;
        try {
            inputBuffers = this.codec.getInputBuffers();
            // Waits up to 150000 microseconds (150 ms) for a free input buffer; a negative index
            // means none came free and the data is dropped.
            index = this.codec.dequeueInputBuffer(150000L);
        } catch (Exception e) {
            this.inputLock.unlock();
            e.printStackTrace();
            return false;
        }
        if (index >= 0) {
            try {
                // Writes at the buffer's current position; a unit longer than the buffer's
                // remaining space fails here and returns false.
                inputBuffers[index].put(data, pos, length);
                // The size is length bytes from offset 0, with timestamp 0 and no flags for every
                // unit.
                this.codec.queueInputBuffer(index, 0, length, 0, 0);
            } catch (Exception e) {
                this.inputLock.unlock();
                e.printStackTrace();
                return false;
            }
            this.inputLock.unlock();
            return true;
        } else {
            this.inputLock.unlock();
            return false;
        }
    }

    public boolean isFormatChanged() {
        return formatChanged;
    }

    /*-------------硬解码并播放, 既添加数据到输出缓冲区-------------*/
    public boolean drainOutput() {
        // As in queueInput, each return path unlocks outputLock by hand.
        int outputBufIndex = 0;
        outputLock.lock();
        if (this.released) {
            this.outputLock.unlock();
            return false;
        }
        // Tested before configured, so until queueInput has made a codec this returns false
        // without trying to configure.
        if ((this.codec == null) || (this.renderTarget.isLocked()) || (!this.renderTarget.getSurface().isValid())) {
            this.outputLock.unlock();
            return false;
        }
        if (!configured)
            if (!configure()) {
                this.outputLock.unlock();
                return false;
            }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            // Blocks up to 150 ms for a decoded frame.
            outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 150000);
        } catch (Exception e) {
            e.printStackTrace();
            outputLock.unlock();
            return false;
        }
        if (outputBufIndex >= 0) {
            DecodeStateLogger.logDecodeSuccess();
            // The debug notice goes out once per decoder, on its first successfully dequeued
            // frame.
            if (firstFrame) {
                firstFrame = false;
                ((XmSysEventDistributor) XmSystem
                        .getInstance()
                        .xmGetSysEventDistributor())
                        .notifyDebug("DecodeSuccess ");
            }
            renderFrame(outputBufIndex, outputBuffers, bufferInfo);
            try {
                // Passing true renders the frame to the surface bound in configure and returns the
                // buffer to the codec.
                this.codec.releaseOutputBuffer(outputBufIndex, true);
            } catch (Exception e) {
                e.printStackTrace();
                outputLock.unlock();
                return false;
            }
        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            try {
                outputBuffers = codec.getOutputBuffers();
            } catch (Exception e) {
                e.printStackTrace();
                outputLock.unlock();
                return false;
            }
            outputLock.unlock();
            // The lock is dropped before recursing, so the retry takes it afresh; recursion
            // repeats per info code until a frame, a timeout or an error.
            return drainOutput();
        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            formatChanged = true;
            outputLock.unlock();
            return drainOutput();
        } else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            outputLock.unlock();
            // No frame within the wait gives false, which DecodeLoop may retry at once.
            return false;
        }
        // Any other negative code from dequeueOutputBuffer also lands here and counts as success.
        this.outputLock.unlock();
        return true;
    }

    public RenderTarget getRenderTarget() {
        return this.renderTarget;
    }

    private void renderFrame(int outputBufIndex, ByteBuffer[] outputBuffers, MediaCodec.BufferInfo bufferInfo) {
        if (outputBufIndex >= 0
                && outputBuffers != null
                && outputBufIndex < outputBuffers.length
                && bufferInfo != null
                && !endOfStream) {
        }
    }
}
