/*
 * Decides from the action and the device's type code alone, without asking the device.
 */
package com.nordaren.core.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

/**
 * Tells whether a device's type (XmDevice.Showmo, Card or Shake) supports an action. The
 * perspective views belong to the Showmo panorama camera, the panorama union and calibration to
 * the Shake pan-tilt camera; the other actions to every type. An unknown device supports nothing.
 */
public class FeatureChecker {

    public boolean isSupported(XmDevice device, XmFeatureAction action) {
        if (device == null || action == null) {
            return false;
        }
        // Every action not listed, including any later added to XmFeatureAction, falls to default
        // and is supported by every type.
        switch (action) {
            case Feature_perspectGet:
            case Feature_perspectLookup:
            case Feature_perspectOverlooking:
            case Feature_perspectSidelook:
                return device.getmDevType() == XmDevice.Showmo;
            case Feature_360union:
            case Feature_calibrate:
                // Card matches neither case, so it lacks all six listed actions. For example,
                // Feature_calibrate on Showmo or on Card is false.
                return device.getmDevType() == XmDevice.Shake;
            default:
                return true;
        }
    }
}
