/*
 * Wraps one time zone code as an int. The 33 GMT_n constants only name the numbers 0 to 32, each
 * equal to its suffix, and this class never turns a code into an offset.
 */
package com.nordaren.core.model;

public class XmTimezone {

    public final static int GMT_0 = 0;

    public final static int GMT_1 = 1;

    public final static int GMT_2 = 2;

    public final static int GMT_3 = 3;

    public final static int GMT_4 = 4;

    public final static int GMT_5 = 5;

    public final static int GMT_6 = 6;

    public final static int GMT_7 = 7;

    public final static int GMT_8 = 8;

    public final static int GMT_9 = 9;

    public final static int GMT_10 = 10;

    public final static int GMT_11 = 11;

    public final static int GMT_12 = 12;

    public final static int GMT_13 = 13;

    public final static int GMT_14 = 14;

    public final static int GMT_15 = 15;

    public final static int GMT_16 = 16;

    public final static int GMT_17 = 17;

    public final static int GMT_18 = 18;

    public final static int GMT_19 = 19;

    public final static int GMT_20 = 20;

    public final static int GMT_21 = 21;

    public final static int GMT_22 = 22;

    public final static int GMT_23 = 23;

    public final static int GMT_24 = 24;

    public final static int GMT_25 = 25;

    public final static int GMT_26 = 26;

    public final static int GMT_27 = 27;

    public final static int GMT_28 = 28;

    public final static int GMT_29 = 29;

    public final static int GMT_30 = 30;

    public final static int GMT_31 = 31;

    public final static int GMT_32 = 32;

    /**
     * Neither the int constructor nor setZoneType checks the range 0 to 32, so any int is stored;
     * the no-arg constructor leaves it at 0, equal to GMT_0.
     */
    private int zoneType;   //时区

    public XmTimezone(){}

    public XmTimezone(int type){
        this.zoneType = type;
    }


    public int getZoneType() {
        return zoneType;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }
}
