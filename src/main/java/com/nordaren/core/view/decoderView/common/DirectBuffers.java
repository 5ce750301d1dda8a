package com.nordaren.core.view.decoderView.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DirectBuffers {
    public static ByteBuffer toDirectBuffer(byte[] byteBuffer){
        ByteBuffer buffer=ByteBuffer.allocateDirect(byteBuffer.length);
        // Native order only matters for later multi-byte reads; putting bytes ignores it.
        buffer.order(ByteOrder.nativeOrder());
        buffer.put(byteBuffer);
        buffer.position(0);
        return buffer;
    }
}
