/*
 * Routes each play-stream record to a DecoderControl: the stream category sends its byte buffer to
 * feedData, every other category passes jpgFilename to loadFile. It reports true whatever the
 * controller returns. After release the controller is null, so feedStream must not follow it.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;

public class StreamFeeder {
    private DecoderControl controller;

    public StreamFeeder(DecoderControl controller) {
        this.controller = controller;
    }

    public boolean isReady() {
        return true;
    }

    public boolean release() {
        this.controller = null;
        return true;
    }

    public boolean feedStream(XmSysDataDef.XmPlayStreamInfo info) {
        if (info.streamCategory == XmSysDataDef.XmPlayStreamInfo.JpgCategory_stream) {
            this.controller.feedData(info.buff);
        } else {
            this.controller.loadFile(info.jpgFilename);
        }
        return true;
    }
}
