/*
 * Base for license handlers that stores a license file and a heartbeat listener, and refuses
 * construction unless the file exists and a listener is given.
 */
package com.norlator.util.lic.common;

import com.norlator.util.lic.DefaultLicenseException;
import com.norlator.util.lic.IHeartbeatListener;
import com.norlator.util.lic.ILicenseHandler;

import java.io.File;
import java.text.MessageFormat;

public abstract class AbstractLicenseHandler implements ILicenseHandler {

  private final File licenseFile;

  private final IHeartbeatListener heartbeatListener;

  public AbstractLicenseHandler(final File licenseFile, final IHeartbeatListener heartbeatListener) {
    this.licenseFile = licenseFile;
    this.heartbeatListener = heartbeatListener;

    // The file is checked first, so a null or missing file is reported even when the listener is
    // also null; a null file appears as "null" in the message.
    if (licenseFile != null && licenseFile.exists()) {
      if (heartbeatListener == null) {
        throw new DefaultLicenseException("No heartbeat listener provided!");
      }
    } else {
      throw new DefaultLicenseException(MessageFormat.format("License file \"{0}\" must exist!", licenseFile));
    }
  }

  public File getLicenseFile() {
    return licenseFile;
  }

  public IHeartbeatListener getHeartbeatListener() {
    return heartbeatListener;
  }

}
