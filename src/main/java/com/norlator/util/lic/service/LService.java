/*
 * Manages a process-wide license service that checks license features out of a license handler
 * built from a license file, and back in. Each feature descriptor gets one
 * InternalLicenseFeatureState in a concurrent map. Its monitor guards a small state machine, NONE
 * → CHECKING_OUT → CHECKED_OUT → CHECKING_IN → NONE, and callers wait on that monitor for the
 * state they need. Public calls only claim a transition under the monitor. They then hand the slow
 * handler work to a cached thread pool through CheckOutThread or CheckInThread, which call
 * checkOutLicense or checkInLicense. Each finished transition is reported to registered listeners,
 * and a background task caches the server's full feature list for lookups.
 */
package com.norlator.util.lic.service;

import com.norlator.util.ApplicationHome;
import com.norlator.util.StacklessException;
import com.norlator.util.SystemProperties;
import com.norlator.util.lic.DefaultLicenseException;
import com.norlator.util.lic.IFeature;
import com.norlator.util.lic.IHeartbeatEvent;
import com.norlator.util.lic.IHeartbeatListener;
import com.norlator.util.lic.IHostId;
import com.norlator.util.lic.ILicense;
import com.norlator.util.lic.ILicenseHandler;
import com.norlator.util.lic.LicenseException;
import com.norlator.util.lic.internal.LicenseHandlerFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LService implements ILService
{
	/**
	 * One minute in milliseconds (60000), used as the default and fallback wait for checkout
	 * calls.
	 */
	private final static long MAX_TIMEOUT_MILLISECONDS = TimeUnit.MILLISECONDS
			.convert(1, TimeUnit.MINUTES);
	private static Logger logger = LoggerFactory
			.getLogger(LService.class);

	/**
	 * Lock object for creating and shutting down the singleton, so getInstance and shutdown never
	 * run their critical parts at the same time.
	 */
	private static Object		 lObject	= new Object();

	/**
	 * Volatile so the unlocked first null check in getInstance sees a fully constructed instance.
	 */
	private static volatile LService service;

	/**
	 * One state record per feature descriptor. Entries are added only through getOrAdd and are
	 * never removed here, so the key set is also the list of every feature ever used.
	 */
	private final ConcurrentMap<LicenseFeatureDescriptor, InternalLicenseFeatureState> map               = new ConcurrentHashMap<LicenseFeatureDescriptor, InternalLicenseFeatureState>();
	/**
	 * Guards only the newEntry condition, which waitForSingleLicenseFeatureCheckout awaits until a
	 * descriptor appears in the map.
	 */
	private Lock                                                                       mapLock           = new ReentrantLock();
	private Condition                                                                  newEntry          = mapLock.newCondition();
	private File                                                                       licenseFile;

	/**
	 * Volatile because setLicenseFile replaces it while pool threads read it; null when the file
	 * is missing or the factory returned null.
	 */
	private volatile ILicenseHandler                                                   licenseHandler    = null;

	/**
	 * Matches only CHECKING_OUT; CheckOutThread waits for this before doing handler work.
	 */
	private static final StateCheck                                                    SC_CHECKING_OUT   = new StateCheck()
	                                                                                          {
		                                                                                          @Override
		                                                                                          public boolean isRequredState(CheckoutState state)
		                                                                                          {
			                                                                                          if (state == CheckoutState.CHECKING_OUT) {
				                                                                                          return true;
			                                                                                          }
			                                                                                          return false;
		                                                                                          }

		                                                                                          @Override
		                                                                                          public String toString()
		                                                                                          {
			                                                                                          return "SC_CHECKING_OUT";
		                                                                                          }
	                                                                                          };

	/**
	 * Matches only CHECKING_IN; CheckInThread waits for this before checking in.
	 */
	private static final StateCheck                                                    SC_CHECKING_IN    = new StateCheck()
	                                                                                          {
		                                                                                          @Override
		                                                                                          public boolean isRequredState(CheckoutState state)
		                                                                                          {
			                                                                                          if (state == CheckoutState.CHECKING_IN) {
				                                                                                          return true;
			                                                                                          }
			                                                                                          return false;
		                                                                                          }

		                                                                                          @Override
		                                                                                          public String toString()
		                                                                                          {
			                                                                                          return "SC_CHECKING_IN";
		                                                                                          }
	                                                                                          };

	private static final StateCheck                                                    SC_CHECKED_OUT    = new StateCheck()
	                                                                                          {
		                                                                                          @Override
		                                                                                          public boolean isRequredState(CheckoutState state)
		                                                                                          {
			                                                                                          if (state == CheckoutState.CHECKED_OUT) {
				                                                                                          return true;
			                                                                                          }
			                                                                                          return false;
		                                                                                          }

		                                                                                          @Override
		                                                                                          public String toString()
		                                                                                          {
			                                                                                          return "SC_CHECKED_OUT";
		                                                                                          }
	                                                                                          };

	/**
	 * Treats both NONE and CHECKED_OUT as idle, meaning no transition is in progress and a caller
	 * may claim a new one.
	 */
	private static final StateCheck                                                    SC_IDLE           = new StateCheck()
	                                                                                          {
		                                                                                          @Override
		                                                                                          public boolean isRequredState(CheckoutState state)
		                                                                                          {
			                                                                                          if (state == CheckoutState.NONE
			                                                                                                  || state == CheckoutState.CHECKED_OUT) {
				                                                                                          return true;
			                                                                                          }
			                                                                                          return false;
		                                                                                          }

		                                                                                          @Override
		                                                                                          public String toString()
		                                                                                          {
			                                                                                          return "SC_IDLE";
		                                                                                          }
	                                                                                          };

	/**
	 * Read once, when the class loads, from a system property.
	 */
	public final static long                                     DEFAULT_WAIT_TIME_SECONDS  	= SystemProperties.default_license_wait_time_seconds.get().intValue();

	/**
	 * Concurrent set, so the fire methods can iterate while listeners are added from other
	 * threads.
	 */
	private Set<ILicenseListener>         listeners				= Collections.newSetFromMap(new ConcurrentHashMap<ILicenseListener, Boolean>());
	/**
	 * Runs checkout, check-in and feature-caching tasks; it is shut down only in internalShutdown.
	 */
	private ExecutorService               checkInOutExecutor	= Executors.newCachedThreadPool();

	/**
	 * False when no usable handler exists or after shutdown starts; checkOutLicense then reports
	 * failure without calling the handler.
	 */
	private volatile boolean        						hasValidLicenseFile = true;

	/**
	 * Monitor for the two fields below and for the condition that listAllServerFeatures waits on.
	 */
	private Object	 											allServerFeaturesListMonitor	= new Object();
	/**
	 * Null while the feature list is not yet loaded, and listAllServerFeatures blocks until it is
	 * set.
	 */
	private Map<LicenseFeatureDescriptor, IFeature> 			allServerFeaturesList 			= null;
	/**
	 * The thread currently running cacheAllFeatures, kept so internalShutdown can stop it.
	 */
	private Thread												cacheAllFeaturesThread			= null;

	/**
	 * Receives connection events from the license handler and rewrites the matching feature state,
	 * so waiters and listeners see the new outcome.
	 */
	private IHeartbeatListener hbListener			= new IHeartbeatListener()
	{
		@Override
		public void reconnectAttempted(IHeartbeatEvent event)
		{
		}

		@Override
		public void reconnectSucceeded(IHeartbeatEvent event)
		{
			IFeature feature = event.getFeature();
			LicenseFeatureDescriptor lfd = LicenseFeatureDescriptor.valueOf(feature);

			InternalLicenseFeatureState details = map
					.get(lfd);
			assert (details != null) : "details should always be available for reconnect attempts";
			if (details != null) {
				synchronized (details) {
					// Restores the license delivered with the event and marks the feature as
					// validly checked out; notifyAll wakes threads blocked in waitForState.
					details.lic = event.getLicense();
					details.checkoutState = CheckoutState.CHECKED_OUT;
					details.checkoutResult = CheckoutResult.VALID_RESULT;
					details.notifyAll();
				}
			}
			fireLicenseCheckOutEvent(lfd, details);
		}

		@Override
		public void reconnectFailed(IHeartbeatEvent event)
		{
			IFeature feature = event.getFeature();
			LicenseFeatureDescriptor lfd = LicenseFeatureDescriptor.valueOf(feature);

			InternalLicenseFeatureState details = map
					.get(lfd);
			assert (details != null) : "details should always be available for reconnect attempts";
			if (details != null) {
				synchronized (details) {
					details.lic = null;
					details.checkoutState = CheckoutState.CHECKED_OUT;
					// The state stays CHECKED_OUT but carries result -2. SC_IDLE therefore still
					// matches, and the next existsInternal or triggerCheckout sees an invalid
					// result and starts a fresh checkout.
					details.checkoutResult = new CheckoutResult(-2, "Lost connection to " +
					"license server");
					details.notifyAll();
				}
			}
			fireLicenseCheckOutEvent(lfd, details);
		}
	};

	/**
	 * Flags registered per descriptor; every access synchronizes on this map itself.
	 */
	private final Map<LicenseFeatureDescriptor, Set<LicenseFeatureFlags>> licenseFlags   = new HashMap<LicenseFeatureDescriptor, Set<LicenseFeatureFlags>>();

	public final boolean hasValidLicenseFile()
	{
		return hasValidLicenseFile;
	}

	/**
	 * Task that loads the server feature list once; the executor runs it from the constructor and
	 * from setLicenseFile.
	 */
	private final class CacheAllFeaturesThread implements Runnable, Callable<Boolean>
	{
		@Override
		public void run() {
			logger.debug("CacheAllFeaturesThread");
			LService.this.cacheAllFeatures();
			logger.debug("CacheAllFeaturesThread - DONE");
		}

		@Override
		public Boolean call() throws Exception {
			LService.this.cacheAllFeatures();
			return true;
		}

	};

	public LService()
	{
		// A missing file is not fatal: the service stays usable, but every checkout fails.
		licenseFile = resolveLicenseFile();
		if (!licenseFile.exists()) {
			hasValidLicenseFile = false;
			logger.error("License file missing ({})", licenseFile);
		}
		else {
			licenseHandler = LicenseHandlerFactory.createLicenseHandler(
					licenseFile, this.hbListener);
			if (licenseHandler == null) {
				hasValidLicenseFile = false;
				logger.error("Unable to initialize license handler");
			}
		}
		
		// start caching thread for all allowed server features
		if (hasValidLicenseFile) {
			checkInOutExecutor.execute(new CacheAllFeaturesThread());
		}
		else {
			// An empty map rather than null, so listAllServerFeatures returns at once instead of
			// waiting for a load that never starts.
			allServerFeaturesList = Collections.emptyMap();
		}
	}

	/**
	 * Lazily creates the singleton with double-checked locking on lObject. The debug log passes a
	 * new exception only to record the stack trace of the creating call. A shutdown hook
	 * registered together with the instance checks licenses back in when the JVM exits, and any
	 * Throwable there is swallowed so exit proceeds.
	 */
	public final static ILService getInstance()
	{
		if (service == null) {
			synchronized (lObject) {
				if (service == null) {
					logger.debug("initializing service instance", new RuntimeException());
					service = new LService();
					Runtime.getRuntime().addShutdownHook(new Thread()
					{
						@Override
						public void run()
						{
							try {
								LService.shutdown();
							}
							catch (Throwable t) {
								// ignore
							}
						}
					});
				}
			}
		}
		return service;
	}

	/**
	 * Runs internalShutdown under the same lock as creation; does nothing if no instance was ever
	 * created.
	 */
	public static final void shutdown()
	{
		synchronized (lObject) {
			if (service != null) {
				service.internalShutdown();
			}
		}
	}

	/**
	 * Returns the single state for a descriptor, creating it in NONE if absent. putIfAbsent makes
	 * two racing callers get the same object. Only the caller whose record was inserted signals
	 * newEntry, under mapLock as Condition requires, which wakes threads waiting for the
	 * descriptor to appear.
	 */
	protected InternalLicenseFeatureState getOrAdd(
			LicenseFeatureDescriptor featureDescriptor)
	{
		InternalLicenseFeatureState newDetails = new InternalLicenseFeatureState(
				featureDescriptor);
		newDetails.checkoutState = CheckoutState.NONE;
		newDetails.checkoutResult = null;
		InternalLicenseFeatureState details = map.putIfAbsent(featureDescriptor,
				newDetails);

		if (details == null) {
			// new License-Feature
			details = newDetails;
			mapLock.lock();
			try {
				newEntry.signalAll();
			}
			finally {
				mapLock.unlock();
			}
		}
		return details;
	}

	/**
	 * Blocks on the state's monitor until stateCheck accepts the current state, then returns the
	 * milliseconds left. A timeout of zero or less waits without limit and returns 0. Otherwise
	 * the elapsed time is subtracted after each wake-up: with 2 seconds, waking after 1200 ms
	 * leaves 800 ms for the next wait. If the budget runs out and the state still does not match,
	 * a TimeoutException is thrown. Callers usually hold the monitor already; the nested lock is
	 * reentrant, and wait releases it.
	 */
	private final long waitForState(InternalLicenseFeatureState featureState,
			StateCheck stateCheck, long timeout, TimeUnit timeUnit)
			throws TimeoutException, InterruptedException
	{
		logger.debug("waitForState {} {} {} {}", new Object[] {
			featureState.featureDescriptor, stateCheck, timeout, timeUnit });
		long timeoutMillis = (timeout > 0) ? timeUnit.toMillis(timeout) : Long.MAX_VALUE;
		long remaining = timeoutMillis;
		synchronized (featureState) {
			// The loop re-checks after every wake-up, because notifyAll is also sent for unrelated
			// transitions and wake-ups can be spurious.
			while (!stateCheck
					.isRequredState(featureState.checkoutState)) {
				if (timeout <= 0) {
					featureState.wait();
				}
				else {
					long waitStart = System.currentTimeMillis();
					featureState.wait(remaining);
					remaining -= (System.currentTimeMillis() - waitStart);
					if (remaining <= 0
							&& !stateCheck.isRequredState(featureState.checkoutState)) {
						logger.debug("waitForState {} - timeout", featureState.featureDescriptor);
						String message = MessageFormat.format(
								"Timeout while checking out {1}({0})",
								featureState.featureDescriptor.getFeature(),
								featureState.featureDescriptor.getLicenseDescription());
						throw new TimeoutException(message);
					}
				}
			}
		}
		logger.debug("waitForState {} - done", featureState.featureDescriptor);
		return ((timeout <= 0) ? 0L : remaining);
	}

	/**
	 * Performs the blocking handler work for one checkout and stores the outcome. It is called
	 * from CheckOutThread.doWork after the state has become CHECKING_OUT.
	 */
	private final CheckoutResult checkOutLicense(
			final LicenseFeatureDescriptor featureDescriptor,
			final InternalLicenseFeatureState featureState)
	{
		logger.debug("checkOutLicense {}", featureDescriptor);
		long start = System.currentTimeMillis();
		CheckoutResult checkoutResult = CheckoutResult.UNKNOWN_RESULT;
		try {
			long startLic = System.currentTimeMillis();
			boolean checkout = false;
			if (this.hasValidLicenseFile) {
				// Reuses the cached license object unless it belongs to an older handler, which is
				// the case after setLicenseFile replaces the handler.
				if (featureState.lic == null
						|| !licenseHandler.equals(featureState.lic
								.getLicenseHandler())) {
					featureState.lic = licenseHandler.getLicense(
							featureDescriptor.getFeature(),
							featureDescriptor.getVersion());
				}
				logger.debug("checkOutLicense {} ILicense in {} ms", featureDescriptor, System
						.currentTimeMillis() - startLic);

				long startCheckout = System.currentTimeMillis();
				// Asks the license for one unit; false, or a LicenseException, becomes result -1
				// with a formatted message.
				checkout = featureState.lic
						.checkout(1);
				logger.debug("checkOutLicense {} checkout in {} ms", featureDescriptor, System
						.currentTimeMillis() - startCheckout);
			}
			if (!checkout) {
				checkoutResult = new CheckoutResult(
						-1,
						MessageFormat.format(
								"Feature {1}({0}) was not successfully checked out!",
								featureDescriptor.getFeature(),
								featureDescriptor.getLicenseDescription()));
			}
			else {
				checkoutResult = CheckoutResult.VALID_RESULT;
			}
		}
		catch (LicenseException e) {
			checkoutResult = new CheckoutResult(
					-1,
					getLicenseExceptionMessage(featureDescriptor
							.getFeature(), featureDescriptor
							.getLicenseDescription(), e));
		}
		finally {
			// Runs even on failure, so the state always leaves CHECKING_OUT and waiters wake. An
			// unchecked exception leaves UNKNOWN_RESULT stored before it propagates.
			synchronized (featureState) {
				featureState.checkoutState = CheckoutState.CHECKED_OUT;
				featureState.checkoutResult = checkoutResult;
				featureState.notifyAll();
			}
			logger.debug("checkOutLicense {} => {} ({} ms)", new Object[] {featureDescriptor, checkoutResult,
					System
							.currentTimeMillis() - start });
			fireLicenseCheckOutEvent(
					featureDescriptor,
					featureState);
		}
		return checkoutResult;
	}

	/**
	 * Waits up to one minute; a timeout is reported as false instead of being thrown.
	 */
	@Override
	public final boolean exists(LicenseFeatureDescriptor featureDescriptor)
			throws InterruptedException
	{
		try
		{
			return exists(featureDescriptor, MAX_TIMEOUT_MILLISECONDS,
					TimeUnit.MILLISECONDS);
		}
		catch (TimeoutException e)
		{
			return false;
		}
	}

	@Override
	public boolean exists(LicenseFeatureDescriptor featureDescriptor,
			long timeout, TimeUnit timeUnit) throws InterruptedException,
			TimeoutException
	{
		CheckoutResult checkoutResult = existsInternal(featureDescriptor, timeout,
				timeUnit);
		return checkoutResult.isValid();
	}

	/**
	 * Makes sure the feature is checked out and returns its result, starting a checkout only when
	 * needed. Under the state monitor it waits for an idle state, returns a stored valid result
	 * directly, and otherwise claims CHECKING_OUT. The handler work then runs on the pool while
	 * the caller waits on the Future for the time left. Interruption and task failure become
	 * result -1.
	 */
	private final CheckoutResult existsInternal(
			LicenseFeatureDescriptor featureDescriptor, long timeout,
			TimeUnit timeUnit) throws TimeoutException
	{
		logger.debug("existsInternal {} {} {}", featureDescriptor, timeout, timeUnit);
		// Zero or negative timeouts are replaced by one minute, so this path never waits without
		// limit.
		if (timeout <= 0) {
			timeout = MAX_TIMEOUT_MILLISECONDS;
			timeUnit = TimeUnit.MILLISECONDS;
		}

		long start = System.currentTimeMillis();
		CheckoutResult checkOutResult = null;
		try
		{
			long remaining;
			Future<CheckoutResult> checkoutFuture;
			InternalLicenseFeatureState featureState = getOrAdd(featureDescriptor);
			synchronized (featureState) {
				try
				{
					remaining = waitForState(featureState, LService.SC_IDLE, timeout,
							timeUnit);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return new CheckoutResult(-1, "Interrupted");
				}
				// A negative remainder means the idle state was seen only after the budget had run
				// out.
				if (remaining < 0)
				{
					throw new TimeoutException("Check out timed out");
				}
				else
				{
					switch (featureState.checkoutState) {
					case NONE:
						featureState.checkoutState = CheckoutState.CHECKING_OUT;
						break;
					case CHECKED_OUT:
						if (featureState.checkoutResult.isValid())
						{
							return featureState.checkoutResult;
						}
						else
						{
							featureState.checkoutState = CheckoutState.CHECKING_OUT;
						}
						break;
					// CHECKING_OUT or CHECKING_IN cannot occur here while the monitor is still
					// held after SC_IDLE matched; the exception thrown by this overload is
					// unchecked.
					default:
						throwLicenseException(featureDescriptor,
								"Invalid license state");
					}
				}
				checkoutFuture = null;
			}

			try
			{
				checkoutFuture = checkInOutExecutor.submit(new CheckOutThread(featureDescriptor));
			}
			catch (RejectedExecutionException e)
			{
				throwLicenseException(featureDescriptor, e);
			}
			try
			{
				// Waits only the remaining part of the budget. A TimeoutException from get
				// propagates to the caller while the checkout keeps running on the pool.
				checkOutResult = checkoutFuture.get(remaining, TimeUnit.MILLISECONDS);
				return checkOutResult;
			}
			catch (InterruptedException e)
			{
				return new CheckoutResult(-1, e.getMessage());
			}
			catch (ExecutionException e)
			{
				return new CheckoutResult(-1, e.getMessage());
			}
		} finally {
			logger.debug("existsInternal {} => {} ({} ms)", new Object[] { featureDescriptor,
					checkOutResult != null ? checkOutResult.isValid() : "checkout failed",
							(System.currentTimeMillis() - start) });
		}
	}

	/**
	 * Starts a checkout in the background without waiting. An in-flight checkout makes this a
	 * no-op. A check-in in progress is given up to 2 seconds to finish before an unchecked license
	 * exception is thrown. A rejected submission, as after the executor has been shut down, is
	 * ignored.
	 */
	@Override
	public final void triggerCheckout(LicenseFeatureDescriptor featureDescriptor)
	{
		logger.debug("triggerCheckout {}", featureDescriptor);
		InternalLicenseFeatureState featureState = getOrAdd(featureDescriptor);
		synchronized (featureState) {
			switch (featureState.checkoutState) {
			case NONE:
				featureState.checkoutState = CheckoutState.CHECKING_OUT;
				break;
			case CHECKING_OUT:
				return;
			case CHECKED_OUT:
				if (!featureState.checkoutResult.isValid()) {
					featureState.checkoutState = CheckoutState.CHECKING_OUT;
				}
				break;
			case CHECKING_IN:
				try
				{
					waitForState(featureState, LService.SC_IDLE, 2, TimeUnit.SECONDS);
				}
				catch (TimeoutException e)
				{
					throwLicenseException(featureDescriptor, e);
				}
				catch (InterruptedException e)
				{
					throwLicenseException(featureDescriptor, e);
				}
				break;
			default:
				throwLicenseException(featureDescriptor,
						"Unknown license feature state");
			}
		}

		try
		{
			checkInOutExecutor.submit(new CheckOutThread(featureDescriptor));
		}
		catch (RejectedExecutionException e)
		{
			// ignore
		}
		logger.debug("triggerCheckout {} - done", featureDescriptor);
	}

	@Override
	public void triggerCheckin(LicenseFeatureDescriptor featureDescriptor)
	{
		triggerCheckinInternal(featureDescriptor);
	}

	/**
	 * Claims CHECKING_IN for a checked-out feature and submits a CheckInThread. A check-in already
	 * in progress returns at once. A checkout in progress is waited for without limit, since a
	 * timeout of 0 means no limit in waitForState. A feature in NONE needs no check-in.
	 */
	private void triggerCheckinInternal(
			LicenseFeatureDescriptor featureDescriptor)
	{
		logger.debug("triggerCheckin {}", featureDescriptor);
		long start = System.currentTimeMillis();
		boolean triggerCheckIn = false;
		try
		{
			InternalLicenseFeatureState featureState = getOrAdd(featureDescriptor);
			synchronized (featureState)
			{
				if (featureState.checkoutState == CheckoutState.CHECKING_IN)
				{
					logger.debug("triggerCheckin {} - allready in progress", featureDescriptor);
					return;
				}
			
				try
				{
					waitForState(featureState, LService.SC_IDLE, 0, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
					throwLicenseException(featureDescriptor, e);
				}
				switch (featureState.checkoutState)
				{
				case NONE:
					triggerCheckIn = false;
					break;
				case CHECKED_OUT:
					triggerCheckIn = true;
					featureState.checkoutState = CheckoutState.CHECKING_IN;
					break;
				default:
					triggerCheckIn = false;
					break;
				}
			}
			if (triggerCheckIn)
			{
				checkInOutExecutor.submit(new CheckInThread(featureDescriptor));
			}
		}
		catch (RejectedExecutionException e)
		{
			// ignore
		}
		catch (TimeoutException e)
		{
			logger.debug("Unexpected timeout", e);
		}
		finally
		{
			logger.debug("triggerCheckin {} - done ({} ms)", featureDescriptor, (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Pool task that completes a check-in claimed by a trigger; the boolean tells whether
	 * checkInLicense ran.
	 */
	private final class CheckInThread implements Callable<Boolean>
	{
		private final LicenseFeatureDescriptor descriptor;

		public CheckInThread(LicenseFeatureDescriptor descriptor)
		{
			this.descriptor = descriptor;
		}

		@Override
		public Boolean call()
		{
			boolean success;
			try
			{
				success = doWork();
			}
			catch (TimeoutException e)
			{
				success = false;
			}
			catch (InterruptedException e)
			{
				success = false;
			}
			return success;
		}

		/**
		 * Waits up to 10 seconds for CHECKING_IN, which the submitter has normally set already, so
		 * the wait usually returns at once. ReloadThread also calls this directly on its own
		 * thread.
		 */
		public boolean doWork() throws TimeoutException, InterruptedException
		{
			InternalLicenseFeatureState featureState = getOrAdd(descriptor);
			long remaining;
			synchronized (featureState)
			{
				remaining = waitForState(featureState, LService.SC_CHECKING_IN, 10,
						TimeUnit.SECONDS);

				if (featureState.checkoutState != CheckoutState.CHECKING_IN)
				{
					logger.error("Wrong state ({})for checkout thread", featureState.checkoutState);
					return false;
				}
			}
			// A zero or negative remainder means the wait used up its budget, so the check-in is
			// skipped.
			if (remaining <= 0)
			{
				return false;
			}
			checkInLicense(descriptor, featureState);
			return true;
		}
	}

	/**
	 * Returns the license to the handler and resets the feature to NONE with no result. The
	 * license reference is read under the monitor, but checkin runs outside it, so other threads
	 * can read the state during the handler call. The state is reset and waiters are woken even
	 * when checkin throws, and a check-in event is fired whenever the state record exists.
	 */
	protected void checkInLicense(
			LicenseFeatureDescriptor licenseDescriptor,
			final InternalLicenseFeatureState featureState)
	{
		logger.debug("checkInLicense {}", licenseDescriptor);
		InternalLicenseFeatureState details = map
				.get(licenseDescriptor);
		if (details == null)
			return;
		try {
			ILicense lic;
			synchronized (details) {
				assert details.checkoutState == CheckoutState.CHECKING_IN;
				lic = details.lic;
			}
			try {
				if (lic != null) {
					lic.checkin();
				}
			}
			catch (LicenseException e) {
				// Drops the license object so the next checkout fetches a fresh one from the
				// handler.
				details.lic = null;
				logger.warn("checkInLicense failed for ''{}'' {}", licenseDescriptor.getFeature(),
						licenseDescriptor.getLicenseDescription());
			} finally {
				synchronized (details) {
					details.checkoutState = CheckoutState.NONE;
					details.checkoutResult = null;
					details.notifyAll();
				}
			}
		} finally {
			logger.debug("checkInLicense {} - DONE", licenseDescriptor);
			fireLicenseCheckInEvent(
					licenseDescriptor,
					details);
		}
	}

	/**
	 * Like exists, but throws when the feature is unavailable; waits up to one minute.
	 */
	@Override
	public void mustExist(LicenseFeatureDescriptor featureDescriptor)
			throws LicenseException
	{
		mustExist(featureDescriptor, MAX_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
	}

	@Override
	public void mustExist(LicenseFeatureDescriptor featureDescriptor,
			long timeout, TimeUnit timeUnit) throws LicenseException
	{
		logger.debug("mustExist {} {} {}", featureDescriptor, timeout, timeUnit);
		CheckoutResult checkoutResult = null;
		try
		{
			checkoutResult = existsInternal(featureDescriptor, timeout, timeUnit);
			if (!checkoutResult.isValid())
			{
				throwLicenseException(featureDescriptor, checkoutResult);
			}
		}
		catch (Exception e)
		{
			// This also catches the unchecked exception thrown just above for an invalid result,
			// so that message ends up nested inside a second formatted message. Timeouts and other
			// failures arrive here too.
			throwLicenseException(featureDescriptor, e);
		}
		finally
		{
			logger.debug("mustExist {} => {}", featureDescriptor,
					checkoutResult != null ? checkoutResult.isValid() : "checkout failed");
		}
	}

	/**
	 * The three overloads turn a result, a cause or a text into one DefaultLicenseException, and
	 * null inputs become an empty detail. Example: feature f with description D and message x
	 * gives "License checkout failed for D(f) (x)".
	 */
	private void throwLicenseException(
			LicenseFeatureDescriptor featureDescriptor,
			CheckoutResult checkoutResult) throws LicenseException
	{
		throwLicenseException(featureDescriptor,
				checkoutResult != null ? checkoutResult.getMessage() : "");
	}

	private void throwLicenseException(
			LicenseFeatureDescriptor featureDescriptor, Throwable cause)
			throws LicenseException
	{
		throwLicenseException(featureDescriptor,
				cause != null ? cause.getMessage() : "");
	}

	private void throwLicenseException(
			LicenseFeatureDescriptor featureDescriptor, String message)
	{
		String finalMessage = MessageFormat.format(
				"License checkout failed for {1}({0}) ({2})",
				featureDescriptor.getFeature(),
				featureDescriptor.getLicenseDescription(),
				message != null ? message : "");
		throw new DefaultLicenseException(finalMessage);
	}

	/**
	 * Converts the timeout to nanoseconds and delegates; zero means wait without limit.
	 */
	private InternalLicenseFeatureState waitForLicenseFeatureCheckout(
			final LicenseFeatureDescriptor featureDescriptor,
			final long timeout, final TimeUnit timeUnit, final boolean isCheck)
			throws InterruptedException, TimeoutException
	{
		assert timeout >= 0 : "negative timeout";
		InternalLicenseFeatureState licenseFeatureState = null;
		licenseFeatureState = waitForSingleLicenseFeatureCheckout(
				featureDescriptor, timeUnit.toNanos(timeout), isCheck);
		return licenseFeatureState;
	}

	/**
	 * First waits for the descriptor to appear in the map, then for its state to reach
	 * CHECKED_OUT, sharing one nanosecond budget across both phases. A budget of zero waits
	 * without limit. A check event goes to listeners on every exit except interruption, including
	 * timeouts, where the state may still be null.
	 */
	private InternalLicenseFeatureState waitForSingleLicenseFeatureCheckout(
			LicenseFeatureDescriptor descriptor, long timeoutNanos,
			boolean isCheck) throws InterruptedException, TimeoutException
	{
		InternalLicenseFeatureState licenseFeatureState = null;
		long remaining = (timeoutNanos == 0L) ? Long.MAX_VALUE : timeoutNanos;
		boolean interrupted = false;
		try {
			mapLock.lock();
			try {
				while ((licenseFeatureState = map.get(descriptor)) == null
						&& remaining > 0) {
					if (timeoutNanos == 0) {
						newEntry.await();
					}
					else {
						remaining = newEntry.awaitNanos(remaining);
					}
				}
			}
			finally {
				mapLock.unlock();
			}
			if (licenseFeatureState == null) {
				throw new TimeoutException();
			}
			synchronized (licenseFeatureState) {
				while (licenseFeatureState.checkoutState != CheckoutState.CHECKED_OUT
						&& remaining > 0)
				{
					if (timeoutNanos == 0) {
						licenseFeatureState.wait();
					}
					else {
						long start = System.nanoTime();
						// Splits the nanosecond budget for Object.wait: 1500000 ns becomes 1 ms
						// plus 500000 ns.
						licenseFeatureState.wait(remaining / 1000000,
								(int) (remaining % 1000000));
						remaining -= System.nanoTime() - start;
					}
				}
				if (remaining <= 0
						&& licenseFeatureState.checkoutState != CheckoutState.CHECKED_OUT) {
					throw new TimeoutException();
				}
			}
		}
		catch (InterruptedException e)
		{
			interrupted = true;
			throw e;
		}
		finally {
			if (!interrupted) {
				fireLicenseCheckEvent(
						descriptor,
						licenseFeatureState,
						isCheck);
			}
		}
		return licenseFeatureState;
	}

	/**
	 * Stops the service once. It clears hasValidLicenseFile so a later call and the cache task
	 * return early, stops a running cache load, and publishes an empty feature list so blocked
	 * listAllServerFeatures callers return. Each checked-out feature is then claimed for check-in
	 * after waiting up to 1 second for an idle state. All check-ins run together within a 30
	 * second limit before the pool is shut down.
	 */
	private void internalShutdown()
	{
		if (!hasValidLicenseFile)
			return;
		this.hasValidLicenseFile = false;
		long start0 = System.currentTimeMillis();
		synchronized (allServerFeaturesListMonitor) {
			if (cacheAllFeaturesThread != null) {
				stopThread(cacheAllFeaturesThread);
			}
			if (allServerFeaturesList == null) {
				allServerFeaturesList = Collections.emptyMap();
				allServerFeaturesListMonitor.notifyAll();
			}
		}
		// Uses the same claiming loop as prepareCheckInCallable, but each idle wait is limited to
		// 1 second, so one stuck checkout only skips its feature.
		List<CheckInThread> checkIns = new ArrayList<CheckInThread>(map.size());
		Iterator<LicenseFeatureDescriptor> lfdIterator = map.keySet().iterator();
		while (lfdIterator.hasNext())
		{
			LicenseFeatureDescriptor featureDescriptor = lfdIterator.next();
			InternalLicenseFeatureState featureState = getOrAdd(featureDescriptor);
			boolean triggerCheckIn = false;
			synchronized (featureState)
			{
				if (featureState.checkoutState == CheckoutState.CHECKING_IN) {
					continue;
				}
				try
				{
					waitForState(featureState, LService.SC_IDLE, 1, TimeUnit.SECONDS);
				}
				catch (Exception e)
				{
					logger.error("Error during shutdown", e);
					continue;
				}
				if (featureState.checkoutState == CheckoutState.CHECKED_OUT) {
					triggerCheckIn = true;
					featureState.checkoutState = CheckoutState.CHECKING_IN;
				}
			}

			if (triggerCheckIn) {
				checkIns.add(new CheckInThread(featureDescriptor));
			}
		}
			
		// Interruption restarts invokeAll, so the check-ins are attempted again rather than
		// abandoned; starting at true makes the loop run at least once.
		boolean interrupted = true;
		while (interrupted) {
			interrupted = false;
			try {
				logger.debug("internalShutdown full checkin");
				long start = System.currentTimeMillis();
				checkInOutExecutor.invokeAll(checkIns, 30, TimeUnit.SECONDS);
				long end = System.currentTimeMillis();
				logger.debug("internalShutdown full checkin - DONE in {} ms", end - start);
			}
			catch (InterruptedException e) {
				logger.debug("internalShutdown - interrupted");
				interrupted = true;
			}
		}
		
		// Interrupts tasks that are still running; later submissions are rejected and handled by
		// the callers' catch blocks.
		checkInOutExecutor.shutdownNow();
		logger.debug("internalShutdown - DONE in {} ms", (System.currentTimeMillis() - start0));
	}

	private void stopThread(Thread t)
	{
		@SuppressWarnings("deprecation")
		Thread dummy = t;
		dummy.stop();
	}

	/**
	 * Uses the feature name as its description too.
	 */
	@Deprecated
	public final static String getLicenseExceptionMessage(String featureName,
			Throwable checkoutExc)
	{
		return getLicenseExceptionMessage(featureName, featureName, checkoutExc);
	}

	/**
	 * Builds a user message for a checkout failure, or returns null when no exception is given. A
	 * LicenseException with major code -87 gets the message about exceeding the server's maximum.
	 * Any other throwable gets a generic text with its toString appended after a line break.
	 */
	public final static String getLicenseExceptionMessage(String featureName, String featureDescription,
			Throwable checkoutExc)
	{
		String excMsg = null;
		if (checkoutExc != null)
		{
			Throwable licException = checkoutExc;
			if (licException instanceof LicenseException)
			{
				LicenseException licEx = (LicenseException) licException;
				if (licEx.getMajor() == -87)
				{
					excMsg = MessageFormat
							.format("License checkout of feature {1}({0}) exceeds maximum allowed by server.",
									featureName, featureDescription);
				}
			}
			if (excMsg == null)
			{
				excMsg = MessageFormat
						.format("Error while checking out license for feature {1}({0}) \n {2}",
								featureName, featureDescription,
								licException.toString());
			}
		}
		return excMsg;
	}

	/**
	 * Snapshots a feature's state for callers. A descriptor that was never used is not added to
	 * the map; it is reported as NONE with UNKNOWN_RESULT.
	 */
	@Override
	public LicenseFeatureState licenseFeatureState(LicenseFeatureDescriptor desc)
	{
		InternalLicenseFeatureState details = map.get(desc);
		LicenseFeatureState result = null;
		if (details != null) {
			result = internal2external(desc, details);
		}
		else {
			IFeature iFeature = getFeature(desc);
			result = new LicenseFeatureState(iFeature,
					CheckoutState.NONE,
					CheckoutResult.UNKNOWN_RESULT);
		}
		return result;
	}

	/**
	 * Copies state, result and feature under the monitor, so the three values are consistent with
	 * each other. The feature comes from the held license if there is one, otherwise from the
	 * cached server list.
	 */
	private LicenseFeatureState internal2external(
			LicenseFeatureDescriptor desc,
			InternalLicenseFeatureState internal)
	{
		LicenseFeatureState external = null;
		if (internal != null) {
			synchronized (internal) {
				IFeature feature = internal.lic != null ? internal.lic.getFeature() : getFeature(desc);
				external = new LicenseFeatureState(feature,
						internal.checkoutState, internal.checkoutResult);
				return external;
			}
		}
		external = new LicenseFeatureState(getFeature(desc),
				CheckoutState.NONE, CheckoutResult.UNKNOWN_RESULT);
		return external;
	}
	
	/**
	 * Looks up the cached server feature without waiting. While the list is still loading, or when
	 * the descriptor is not on the server, it returns a placeholder UnknownFeature built from the
	 * descriptor's name and version.
	 */
	private IFeature getFeature(LicenseFeatureDescriptor desc) {
		IFeature feature = null;
		synchronized (allServerFeaturesListMonitor) {
			if (allServerFeaturesList != null) {
				feature = allServerFeaturesList.get(desc);
			}
		}
		if (feature == null) {
			return new UnknownFeature(desc.getFeature(), desc.getVersion());
		}
		return feature;
	}

	/**
	 * Placeholder feature: its notice is "unknown", it has zero days to expiry, and it is neither
	 * permanent nor an evaluation.
	 */
	static final class UnknownFeature implements IFeature
	{
		private final String name;
		private final String version;

		public UnknownFeature(String name, String version)
		{
			this.name = name;
			this.version = version;
		}

		@Override
		public String getNotice()
		{
			return "unknown";
		}

		@Override
		public int daysUntilExpiration()
		{
			return 0;
		}

		@Override
		public boolean isPermanent()
		{
			return false;
		}

		@Override
		public String getName()
		{
			return this.name;
		}

		@Override
		public String getVersion()
		{
			return this.version;
		}

		@Override
		public IHostId getHostId()
		{
			return new UnknownHostId(this);
		}

		@Override
		public boolean isEvaluation()
		{
			return false;
		}
	}

	/**
	 * Snapshot of the used descriptors, so setLicenseFile can iterate while the map changes.
	 */
	private List<LicenseFeatureDescriptor> listAllUsedSingleFeatures() {
		List<LicenseFeatureDescriptor> result = new ArrayList<LicenseFeatureDescriptor>();
		result.addAll(map.keySet());
		return result;
	}

	/**
	 * Copy of every descriptor ever used, including ones now checked in.
	 */
	public List<LicenseFeatureDescriptor> listUsedFeatures()
	{
		return new ArrayList<LicenseFeatureDescriptor>(map.keySet());
	}

	/**
	 * Blocks until the feature list has been loaded, or until shutdown publishes an empty one. An
	 * interrupt returns an empty list and restores the thread's interrupt flag.
	 */
	public List<IFeature> listAllServerFeatures() {
		synchronized (allServerFeaturesListMonitor) {
			try {
				while (allServerFeaturesList == null) {
					allServerFeaturesListMonitor.wait();
				}
				return new ArrayList<IFeature>(allServerFeaturesList.values());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return Collections.emptyList();
			}
		}
	}

	/**
	 * Loads the feature list from the handler at most once per reset. The guard skips the call
	 * when the service is unusable, the list is already set, or another thread is loading it. The
	 * list is built in a local map and published only in finally, so waiters wake even if the
	 * handler throws or returns null; they then receive an empty or partial map.
	 */
	private void cacheAllFeatures() {
		synchronized (allServerFeaturesListMonitor) {
			if (!hasValidLicenseFile || this.allServerFeaturesList != null || cacheAllFeaturesThread != null)
				return;
			// Registering the thread under the monitor is what lets internalShutdown find and stop
			// it.
			cacheAllFeaturesThread = Thread.currentThread();
		}
		Map<LicenseFeatureDescriptor, IFeature> allServerFeaturesList = new HashMap<LicenseFeatureDescriptor, IFeature>();
		try {
			Collection<IFeature> features = licenseHandler.getFeatures();
			if (features != null) {
				for (IFeature iFeature : features) {
					allServerFeaturesList.put(LicenseFeatureDescriptor
							.valueOf(iFeature), iFeature);
				}
			}
			else {
				logger.debug("Licence Handler returned null instead of feature list");
			}
		} catch (LicenseException e) {
			logger.error("cacheAllFeatures failed", e);
		} finally {
			synchronized (allServerFeaturesListMonitor) {
				cacheAllFeaturesThread = null;
				this.allServerFeaturesList = allServerFeaturesList;
				allServerFeaturesListMonitor.notifyAll();
			}
		}
	}

	/**
	 * Checks in every checked-out feature and waits up to 10 seconds for the tasks; an interrupt
	 * ends the wait and is restored on the thread.
	 */
	public final void checkInAllUsedLicensesBlocking()
	{
		List<CheckInThread> checkIns = prepareCheckInCallable();
		try {
			checkInOutExecutor.invokeAll(checkIns, 10, TimeUnit.SECONDS);
		}
		catch (InterruptedException e) {
			logger.debug("interrupted checkInAllUsedBlocking", e);
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Same selection as the blocking variant, but the tasks are only submitted.
	 */
	public void triggerCheckInAllUsedLicenses()
	{
		List<CheckInThread> checkIns = prepareCheckInCallable();
		for (CheckInThread checkInThread : checkIns) {
			checkInOutExecutor.submit(checkInThread);
		}
	}

	/**
	 * Claims CHECKING_IN for each used feature that is checked out and returns one CheckInThread
	 * per claim. Features already checking in are skipped, and a feature that is checking out is
	 * waited for without limit. Because the state is claimed here, the returned tasks find
	 * CHECKING_IN immediately.
	 */
	private List<CheckInThread> prepareCheckInCallable() {
		List<CheckInThread> checkIns = new ArrayList<CheckInThread>(map.size());
		Iterator<LicenseFeatureDescriptor> lfdIterator = map.keySet().iterator();
		while (lfdIterator.hasNext())
		{
			LicenseFeatureDescriptor featureDescriptor = lfdIterator.next();
			InternalLicenseFeatureState featureState = getOrAdd(featureDescriptor);
			boolean triggerCheckIn = false;
			synchronized (featureState)
			{
				if (featureState.checkoutState == CheckoutState.CHECKING_IN) {
					continue;
				}
				try
				{
					waitForState(featureState, LService.SC_IDLE, 0, TimeUnit.SECONDS);
				}
				catch (Exception e)
				{
					logger.error("Error during checkInAllUsedBlocking", e);
					continue;
				}
				if (featureState.checkoutState == CheckoutState.CHECKED_OUT) {
					triggerCheckIn = true;
					featureState.checkoutState = CheckoutState.CHECKING_IN;
				}
			}

			if (triggerCheckIn) {
				checkIns.add(new CheckInThread(featureDescriptor));
			}
		}
		return checkIns;
	}

	/**
	 * Runs CheckInThread.doWork and then CheckOutThread.doWork on one thread; any exception from
	 * either returns false.
	 */
	private final class ReloadThread implements Runnable, Callable<Boolean>
	{
		private final LicenseFeatureDescriptor descriptor;

		public ReloadThread(LicenseFeatureDescriptor descriptor) {
			this.descriptor = descriptor;
		}

		@Override
		public void run() {
			this.call();
		}

		@Override
		public Boolean call() {
			logger.debug("RefreshThread {}", descriptor);
			try {
				new CheckInThread(descriptor).doWork();
				new CheckOutThread(descriptor).doWork();
			}
			catch (Exception e) {
				return false;
			}
			logger.debug("RefreshThread {} - DONE", descriptor);
			return false;
		}
	}

	/**
	 * Checks everything in, waiting up to 10 seconds, and then starts a background checkout for
	 * each feature ever used, so every license is fetched again from the current handler.
	 */
	public final void refreshUsedLicenses()
	{
		logger.debug("refreshUsedLicenses");
		checkInAllUsedLicensesBlocking();
		logger.debug("refreshUsedLicenses - checkIn done");
		List<LicenseFeatureDescriptor> usedFeatures = listUsedFeatures();
		for (LicenseFeatureDescriptor lfd : usedFeatures) {
			triggerCheckout(lfd);
		}
		List<ReloadThread> refreshThreads = new ArrayList<ReloadThread>(usedFeatures.size());
		for (LicenseFeatureDescriptor lfd : usedFeatures) {
			refreshThreads.add(new ReloadThread(lfd));
		}
		logger.debug("refreshUsedLicenses - DONE");
	}

	/**
	 * The assertion is the only duplicate check; with assertions off, the set simply ignores a
	 * second add.
	 */
	public void addListener(ILicenseListener listener)
	{
		assert !listeners.contains(listener) : MessageFormat.format(
		"License listener \"{0}\" already added",
		listener);
		listeners.add(listener);
	}

	/**
	 * Reports the outcome of a wait to listeners. A null state, as after a timeout before the
	 * descriptor appeared, is reported as NONE with UNKNOWN_RESULT. The event gets the inverted
	 * isCheck flag. Each listener's exception is logged and swallowed, so one listener cannot stop
	 * the others or the caller.
	 */
	private void fireLicenseCheckEvent(LicenseFeatureDescriptor descriptor,
			InternalLicenseFeatureState licenseFeatureState, boolean isCheck)
	{
		LicenseFeatureState external = null;
		if (licenseFeatureState != null) {
			external = internal2external(descriptor, licenseFeatureState);
		}
		else {
			external = new LicenseFeatureState(getFeature(descriptor),
					CheckoutState.NONE, CheckoutResult.UNKNOWN_RESULT);
		}
		LicenseEvent event = new LicenseCheck(
				descriptor,
				external,
				!isCheck);
		for (ILicenseListener listener : listeners) {
			try {
				listener.stateChanged(event);
			}
			catch (Throwable t) {
				//ignore
				logger.debug("Listener caught: ", t);
			}
		}
	}

	/**
	 * Pool task that completes a checkout claimed by a caller and returns its result; timeouts and
	 * interrupts become result -3.
	 */
	private final class CheckOutThread implements Callable<CheckoutResult>
	{
		private final LicenseFeatureDescriptor descriptor;

		public CheckOutThread(LicenseFeatureDescriptor descriptor)
		{
			this.descriptor = descriptor;
		}

		@Override
		public CheckoutResult call()
		{
			logger.debug("CheckOutThread {}", descriptor);
			CheckoutResult result;
			try
			{
				result = doWork();
			}
			catch (TimeoutException e)
			{
				result = new CheckoutResult(-3, e.getMessage());
			}
			catch (InterruptedException e)
			{
				result = new CheckoutResult(-3, e.getMessage());
			}
			logger.debug("CheckOutThread {} - DONE", descriptor);
			return result;
		}

		public CheckoutResult doWork() throws TimeoutException,
				InterruptedException
		{
			InternalLicenseFeatureState featureState = getOrAdd(descriptor);
			long remaining;
			synchronized (featureState)
			{
				// Waits up to 10 seconds for CHECKING_OUT, which the submitter has normally set
				// already.
				remaining = waitForState(featureState, LService.SC_CHECKING_OUT, 10,
						TimeUnit.SECONDS);
				if (featureState.checkoutState != CheckoutState.CHECKING_OUT)
				{
					logger.error("Wrong state ({}) for checkout thread", featureState.checkoutState);
					return new CheckoutResult(
							-3,
							"Wrong state for checkout thread: "
									+ featureState.checkoutState);
				}
			}
			if (remaining <= 0)
			{
				return new CheckoutResult(-3, "Timeout");
			}
			return checkOutLicense(descriptor, featureState);
		}

	}

	/**
	 * Predicate over checkout states that waitForState uses to decide when to stop waiting.
	 */
	private interface StateCheck
	{

		boolean isRequredState(CheckoutState checkoutState);
	}

	/**
	 * Notifies listeners after a checkout or a reconnect; listener failures are logged and
	 * ignored.
	 */
	private void fireLicenseCheckOutEvent(LicenseFeatureDescriptor descriptor,
			InternalLicenseFeatureState licenseFeatureState)
	{
		LicenseFeatureState external = internal2external(descriptor, licenseFeatureState);
		LicenseEvent event = new LicenseCheckOut(
				descriptor,
				external);
		assert event.getState() != null : "state must not be null";
		for (ILicenseListener listener : listeners) {
			try {
				listener.stateChanged(event);
			}
			catch (Throwable t) {
				//ignore
				logger.debug("Listener caught: ", t);
			}
		}
	}

	/**
	 * Notifies listeners after a check-in; listener failures are logged and ignored.
	 */
	private void fireLicenseCheckInEvent(LicenseFeatureDescriptor descriptor,
			InternalLicenseFeatureState licenseFeatureState)
	{
		LicenseFeatureState external = internal2external(descriptor, licenseFeatureState);
		LicenseEvent event = new LicenseCheckIn(
				descriptor,
				external);
		for (ILicenseListener listener : listeners) {
			try {
				listener.stateChanged(event);
			}
			catch (Throwable t) {
				//ignore
				logger.debug("Listener caught: ", t);
			}
		}
	}

	/**
	 * Mutable per-feature record. Transitions happen while its monitor is held, and the same
	 * monitor is what waitForState waits on and notifyAll wakes. The volatile fields let reads
	 * outside the monitor see recent values.
	 */
	private static class InternalLicenseFeatureState
	{
		final LicenseFeatureDescriptor featureDescriptor;
		volatile ILicense  lic;
		/**
		 * Every place that sets CHECKED_OUT also stores a non-null result, which existsInternal
		 * and triggerCheckout rely on when they call isValid; NONE is paired with a null result.
		 */
		volatile CheckoutState               checkoutState;
		volatile CheckoutResult              checkoutResult;

		public InternalLicenseFeatureState(LicenseFeatureDescriptor featureDescriptor)
		{
			this.featureDescriptor = featureDescriptor;
		}
	}

	@Override
	public File getLicenseFile()
	{
		return licenseFile;
	}

	private File resolveLicenseFile() {
		File licenseFile = resolveLicenseFile0();
		logger.debug("resolved license file to \"{}\"", licenseFile);
		return licenseFile;
	}

	/**
	 * The system property wins if it is set. Otherwise it uses license.dat in the parent of the
	 * application base directory, so a base dir of app/lib gives app/license.dat. If that cannot
	 * be resolved or does not exist, it falls back to license.dat relative to the working
	 * directory. The returned file may still not exist; the constructor checks.
	 */
	private File resolveLicenseFile0() {
		String licenseFilePath = SystemProperties.TTWB_LICENSE_FILE.get();
		if (licenseFilePath != null) {
			return new File(licenseFilePath);
		}

		File licenseFile = null;
		String homePath = ApplicationHome.getBaseDir(LService.class);
		if (homePath != null) {
			try {
				homePath = new File(homePath).getAbsoluteFile().getParentFile()
						.getCanonicalPath();
				licenseFile = new File(homePath, "license.dat");
			}
			catch (IOException e) {
				licenseFile = null;
				logger.warn("Could not access license file in folder '{}'",
						homePath, e);
			}
		}
		if (licenseFile == null || !licenseFile.exists()) {
			licenseFile = new File("license.dat");
			logger.debug("Using default license file '{}'", licenseFile.getAbsolutePath());
		}
		return licenseFile;
	}

	/**
	 * Records the flags a plugin requires for a feature and starts its checkout. Flags without a
	 * plugin id are rejected. The first registration stores a clone. On later ones, each stored
	 * flag with the same plugin id that differs gets its test-case permission OR-ed with the new
	 * one, so false plus true yields true. The new flags are then added too, and the set drops an
	 * equal duplicate.
	 */
	@Override
	public void registerFeature(LicenseFeatureDescriptor licenseFeatureDescriptor,
			LicenseFeatureFlags flags)
	{
		synchronized (licenseFlags) {
			if (flags == null || flags.getPluginId() == null) {
				String message = new StringBuilder("Bad license flags: ")
						.append(licenseFeatureDescriptor.getLicenseFeatName())
						.append(" ")
						.append(licenseFeatureDescriptor.getLicenseDescription())
						.toString();
				logger.error(new StringBuilder(message).append(" ").append(flags).toString());
				throw new StacklessException(message);
			}
			Set<LicenseFeatureFlags> storedFlags = licenseFlags.get(licenseFeatureDescriptor);
			if (storedFlags == null) {
				storedFlags = new HashSet<LicenseFeatureFlags>();
				licenseFlags.put(licenseFeatureDescriptor, storedFlags);
				try {
					LicenseFeatureFlags clone = flags.clone();
					storedFlags.add(clone);
				}
				catch (CloneNotSupportedException e) {
					String message = new StringBuilder("License flags error: ")
							.append(licenseFeatureDescriptor.getLicenseFeatName())
							.append(" ")
							.append(licenseFeatureDescriptor.getLicenseDescription())
							.toString();
					logger.error(new StringBuilder(message).append(" ").append(flags).toString());
					throw new StacklessException(message);
				}
			}
			for (LicenseFeatureFlags storedFlag : storedFlags) {
				if (storedFlag.getPluginId().equals(flags.getPluginId()) && !storedFlag.equals(flags)) {
					//allow union of all plugins with same id and different flags
					storedFlag.setAllowTestCaseLicense(storedFlag.isAllowTestCaseLicense() || flags.isAllowTestCaseLicense());
				}
			}
			storedFlags.add(flags);
		}
		triggerCheckout(licenseFeatureDescriptor);
	}

	/**
	 * Returns clones of the stored flags that match the query, or of all of them for a null query,
	 * so callers cannot alter the stored set; an unknown descriptor gives an empty list.
	 */
	public List<LicenseFeatureFlags> getFlags(
			LicenseFeatureDescriptor licenseFeatureDescriptor,
			LicenseFeatureFlags queryFlags) {
		final LinkedList<LicenseFeatureFlags> result;
		synchronized (licenseFlags) {
			Set<LicenseFeatureFlags> storedFlags = licenseFlags.get(licenseFeatureDescriptor);
			result = new LinkedList<LicenseFeatureFlags>();
			if (storedFlags != null) {
				for (LicenseFeatureFlags storedFlag : storedFlags) {
					if (queryFlags != null && !storedFlag.matches(queryFlags)) {
						continue;
					}
					try {
						result.add(storedFlag.clone());
					} catch (CloneNotSupportedException e) {
						logger.debug("Stored flag not clonable ", e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Lists descriptors that have a stored flag matching the query, adding one entry per match, so
	 * a descriptor can appear more than once.
	 */
	public LicenseFeatureDescriptor[] getByFlags(
			LicenseFeatureFlags queryFlags) {
		if (queryFlags == null) {
			throw new StacklessException("Bad license flags: null");
		}

		ArrayList<LicenseFeatureDescriptor> result = new ArrayList<LicenseFeatureDescriptor>();
		synchronized (licenseFlags) {
			for (Map.Entry<LicenseFeatureDescriptor, Set<LicenseFeatureFlags>> entry: licenseFlags.entrySet()) {
				for (LicenseFeatureFlags storedFlag : entry.getValue()) {
					if (storedFlag.matches(queryFlags)) {
						result.add(entry.getKey());
					}
				}
			}
			return result.toArray(new LicenseFeatureDescriptor[0]);
		}
	}
	
	/**
	 * Switches to another license file, synchronized on the service so two switches cannot
	 * interleave. All used features are checked in synchronously against the old handler, and
	 * failures are logged per feature. The cached feature list is reset to null, so lookups fall
	 * back to UnknownFeature and listAllServerFeatures waits. Then a new handler is created,
	 * caching is restarted and every used feature is checked out again.
	 */
	@Override
	public synchronized void setLicenseFile(File licenseFile) {
		logger.debug("setLicenseFile \"{}\"", licenseFile);
		this.hasValidLicenseFile = false;
		if (licenseHandler != null) {
			licenseHandler.shutdown();
			List<LicenseFeatureDescriptor> checkedOutFeatures = listAllUsedSingleFeatures();
			for (LicenseFeatureDescriptor lfd: checkedOutFeatures) {
				InternalLicenseFeatureState featureState = getOrAdd(lfd);
				try {
					synchronized (featureState) {
						// Forces CHECKING_IN whatever the current state, because checkInLicense
						// expects that state.
						featureState.checkoutState = CheckoutState.CHECKING_IN;
						checkInLicense(lfd, featureState);
					}
				} catch (Throwable t) {
					logger.warn("Failed to check in {}", lfd, t);
				}
			}
		}
		synchronized (allServerFeaturesListMonitor) {
			allServerFeaturesList = null;
		}
		this.licenseFile = licenseFile;
		licenseHandler = LicenseHandlerFactory.createLicenseHandler(licenseFile, hbListener);
		this.hasValidLicenseFile = licenseHandler != null;
		checkInOutExecutor.execute(new CacheAllFeaturesThread());
		refreshUsedLicenses();
	}
}
