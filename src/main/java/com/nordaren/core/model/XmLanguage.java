/*
 * Wraps one int language code; the constructor and setter store any value without checking it
 * against SupportLangType.
 */
package com.nordaren.core.model;

public class XmLanguage {

    public static final int ENGLISH = 0;
    public static final int CHINESE_S = 1;
    public static final int JAPANESE = 5;
    public static final int PORTUGAL = 9;

    public static final int[] SupportLangType = new int[]{ENGLISH,CHINESE_S,JAPANESE,PORTUGAL};

    private int langType;

    /**
     * Leaves langType at 0, which equals ENGLISH.
     */
    public XmLanguage(){}

    public XmLanguage(int type){
        this.langType = type;
    }

    public int getLangType() {
        return langType;
    }

    public void setLangType(int langType) {
        this.langType = langType;
    }
}
