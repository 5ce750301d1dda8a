/*
 * Immutable integer point: the constructor sets all three coordinates, and only getters read them.
 */
package com.nordaren.core.model;

/**
 * 云台点位；z为0的点只转动不拍照
 */
public class Xm3DPoint {
    private int x;
    private int y;
    private int z;

    public Xm3DPoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
