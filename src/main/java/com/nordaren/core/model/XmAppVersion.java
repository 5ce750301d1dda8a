/*
 * Read-only pair of feature and version strings. With no setters here, both stay null after
 * construction.
 */
package com.nordaren.core.model;

/**
 * App版本信息
 */
public class XmAppVersion {

    private String feature;

    private String version;

    public XmAppVersion() {
    }

    public String getFeature() {
        return feature;
    }


    public String getVersion() {
        return version;
    }


}
