/*
 * Heartbeat event type used by TTHeartbeat; it adds nothing to HeartbeatEvent beyond its own type.
 */
package com.norlator.util.lic.ttlm;

import com.norlator.util.lic.IHeartbeat;
import com.norlator.util.lic.IHeartbeatEvent;
import com.norlator.util.lic.ILicense;
import com.norlator.util.lic.common.HeartbeatEvent;

public class TTHeartbeatEvent extends HeartbeatEvent implements IHeartbeatEvent {

    public TTHeartbeatEvent(final IHeartbeat heartbeat, final ILicense license, final int retryAttempts) {
        super(heartbeat, license, retryAttempts);
    }

}
