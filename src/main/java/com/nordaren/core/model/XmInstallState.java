/*
 * Holds one installation angle, fixed at construction with no setter; the constructor stores any
 * int, not only the four constants listed here.
 */
package com.nordaren.core.model;

public class XmInstallState {

    public static final int TopViewAngle = 90;
    public static final int SideViewAngle = 0;
    public static final int BottomViewAngle = 270;

    public static final int FormmerViewAngle = -90;

    private int mAngle;

    public XmInstallState(int angle) {
        mAngle = angle;
    }

    public int getmAngle() {
        return mAngle;
    }

}
