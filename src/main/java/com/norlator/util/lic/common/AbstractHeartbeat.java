/*
 * Background thread that periodically re-checks a license and reports connection loss and recovery
 * to the one listener given at construction. Subclasses supply the check itself (reAskLicense) and
 * the event objects. run holds the object's monitor throughout and releases it only inside wait,
 * and that is how cancel gets in to stop the loop. A success notifies the listener only when it
 * ends a run of failures.
 */
package com.norlator.util.lic.common;

import com.norlator.util.lic.IHeartbeat;
import com.norlator.util.lic.IHeartbeatEvent;
import com.norlator.util.lic.IHeartbeatListener;
import com.norlator.util.lic.ILicense;

public abstract class AbstractHeartbeat extends Thread implements IHeartbeat {

  private int heartbeatInterval;

  private int retryInterval;

  private int retryLimit;

  /**
   * Counts consecutive failed checks; run sets it to zero when it starts and again on the first
   * success after failures.
   */
  private int failCount;

  private boolean running = false;

  private boolean connected;

  private final ILicense license;

  private final IHeartbeatListener heartbeatListener;

  protected AbstractHeartbeat(final String threadName, final ILicense license,
      final IHeartbeatListener heartbeatListener) {
    super(threadName);
    this.license = license;
    this.heartbeatListener = heartbeatListener;
    init();
  }

  @Override
  public synchronized void run() {
    running = true;
    connected = true;
    failCount = 0;

    while (running) {
      int time = heartbeatInterval;

      if (!connected) {
        time = retryInterval;
      }

      try {
        // The intervals are in seconds, hence the scaling to milliseconds; an interrupt from
        // cancel ends the wait early, and the running check below then skips the license check.
        wait(time * 1000);
      } catch (final InterruptedException ex) {
      }

      if (running) {
        if (reAskLicense()) {
          if (failCount != 0) {
            final IHeartbeatEvent fhe = createHeartBeatEvent(this, this.license,
                  0);
            heartbeatListener.reconnectSucceeded(fhe);
            failCount = 0;
            connected = true;
          }
        } else {
          // Example with retryLimit 5: failures one to four call reconnectAttempted with 4 down to
          // 1 retries left, and the fifth calls reconnectFailed with 0. Further failures call
          // reconnectFailed again with negative counts.
          failCount++;
          connected = false;
          final IHeartbeatEvent fhe = createHeartBeatEvent(this, this.license,
                this.retryLimit - this.failCount);

          if (failCount < this.retryLimit) {
            heartbeatListener.reconnectAttempted(fhe);
          } else {
            heartbeatListener.reconnectFailed(fhe);
          }
        }
      }
    }
  }

  private void init() {
    heartbeatInterval = 120;
    retryInterval = 60;
    retryLimit = 5;
  }

  public synchronized void cancel() {
    running = false;
    this.interrupt();
  }

  @Override
  public void addHeartbeatListener(IHeartbeatListener hbListener) {
    // Intentionally empty: the listener is passed to the constructor.
  }

  protected abstract boolean reAskLicense();

  protected abstract IHeartbeatEvent createHeartBeatEvent(IHeartbeat hb,
      ILicense license, int retries);
}
