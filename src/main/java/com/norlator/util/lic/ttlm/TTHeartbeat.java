/*
 * Connects the shared heartbeat base class to a TTLicense: each re-ask delegates to the license,
 * and events are built as TTHeartbeatEvent.
 */
package com.norlator.util.lic.ttlm;

import com.norlator.util.lic.IHeartbeat;
import com.norlator.util.lic.IHeartbeatEvent;
import com.norlator.util.lic.IHeartbeatListener;
import com.norlator.util.lic.ILicense;
import com.norlator.util.lic.common.AbstractHeartbeat;

public class TTHeartbeat extends AbstractHeartbeat implements IHeartbeat {

    private TTLicense ttLicense;

    /**
     * Package-private, so TTLicense creates the heartbeat for itself with this fixed name.
     */
    TTHeartbeat(final TTLicense license, final IHeartbeatListener heartbeatListener) {
        super("TTHeartbeat", license, heartbeatListener);
        ttLicense = license;
    }

    @Override
    protected boolean reAskLicense() {
        // Returns false once the feature's first line is non-permanent and past its expiration.
        return ttLicense.reAsk();
    }

    @Override
    protected IHeartbeatEvent createHeartBeatEvent(final IHeartbeat heartbeat, final ILicense license,
            final int retryAttempts) {
        return new TTHeartbeatEvent(heartbeat, license, retryAttempts);
    }

}
