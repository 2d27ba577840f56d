package com.norlator.util.lic;

import com.norlator.util.UntraceableException;

/**
 * A thread for asynchronous allocation licenses. Use {@link LicenseThread#hasValidLicense()} to access
 * if license thread has successfully allocated a license.
 */
public abstract class LicenseThread extends Thread {
	private ILicense license;
	private boolean checked = false;
	private final String featureName;
	private final String featureDescription;
	private final String featureVersion;
	private LicenseException exception = null;
	private final ILicenseExceptionHandler handler;
	
	public ILicenseExceptionHandler getHandler() {
    return handler;
  }

  public LicenseThread(String featureName,  String featureVersion, String featureDescription, ILicenseExceptionHandler handler) {
		super();
		this.featureName = featureName;
		this.featureVersion=featureVersion;
		this.featureDescription = featureDescription;
		this.handler = handler;
		// Allocation starts at construction, so callers must not call start() again, which would
		// throw IllegalThreadStateException.
		start();
	}

	public ILicense getLicense() {
		// Marks the result as queried, which keeps finalize() from raising its error.
		checked  = true;
		try {
			// If the wait is interrupted, whatever license has been set so far is returned,
			// possibly null.
			join();
		} catch (InterruptedException e) {
		}
		return license;
	}
	
	protected void setLicense(ILicense license) {
		this.license = license;
	}
	
	/**
	 * Waits for the thread to finish, and returns if the license allocation was successful.  
	 *
	 * @return true if a license was successfully allocated.
	 */
	public boolean hasValidLicense() {
		if (getLicense() != null) return true;
		return false;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Raised when the object is collected without getLicense() or hasValidLicense() ever
		// having been called.
		if(!checked ) {
			throw new UntraceableException("License checkout triggered for " +  featureDescription + " without without result check. Feature " + featureName + " " + featureVersion);
		}
	}

	/**
	 * @return the exception stored for the license allocation, or null if none was set.
	 */
  public LicenseException getException() {
    return exception;
  }

  public void setException(LicenseException exception) {
    this.exception = exception;
  }
}
