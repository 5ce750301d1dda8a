/*
 * Gives XmSysDataDef.XmPlayStreamCallback a name in this package and adds no members.
 */
package com.nordaren.core.view.decoderView.common;

import com.nordaren.core.model.XmSysDataDef;

public interface PlayStreamListener extends XmSysDataDef.XmPlayStreamCallback {
}
