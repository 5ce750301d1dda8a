/*
 * Read-only snapshot of one memory card: its index, state, total and free size. The fields are
 * fixed at construction, and the no-argument constructor leaves all four zero.
 */
package com.nordaren.core.model;

/**
 * 设备内存卡(TF卡)信息，容量单位为MB
 */
public class XmTFCard {
    private int index;
    private int state;
    private int totalSize;
    private int freeSize;

    public XmTFCard() {

    }

    public XmTFCard(int index, int state, int totalSize, int freeSize) {
        this.index = index;
        this.state = state;
        this.totalSize = totalSize;
        this.freeSize = freeSize;
    }

    public int getIndex() {
        return index;
    }

    public int getState() {
        return state;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getFreeSize() {
        return freeSize;
    }
}
