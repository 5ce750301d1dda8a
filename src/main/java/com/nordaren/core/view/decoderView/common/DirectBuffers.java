/*
 * Copies a byte array into a new direct buffer in native byte order, rewound to position 0 so it
 * reads from the start.
 */
package com.nordaren.core.view.decoderView.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DirectBuffers {
    public static ByteBuffer toDirectBuffer(byte[] bytes){
        ByteBuffer buffer=ByteBuffer.allocateDirect(bytes.length);
        buffer.order(ByteOrder.nativeOrder());
        buffer.put(bytes);
        buffer.position(0);
        return buffer;
    }
}
