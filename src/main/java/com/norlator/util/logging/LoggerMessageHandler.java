/*
 * Adapts java.util.logging.Logger calls to a MessageHandler: when one is given, info, warning,
 * error, failure and log each become the matching LogMessage and go to its report. Without one,
 * each call falls back to the Logger's own output. Both constructors set the level to FINEST, so
 * the level checks pass unless setLevel is called later.
 */
package com.norlator.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerMessageHandler extends Logger {

	private MessageHandler mh = null;

	/**
	 * @param name
	 * @param resourceBundleName
	 */
	public LoggerMessageHandler(String name, String resourceBundleName) {
		super(name, resourceBundleName);
		super.setLevel(Level.FINEST);
	}

	public LoggerMessageHandler(String name, String resourceBundleName, MessageHandler mh) {
		super(name, resourceBundleName);
		super.setLevel(Level.FINEST);
		this.mh = mh;
	}

	@Override
	public void info(final String msg) {
		// Level values grow with severity, so this returns only when the logger's level is set
		// above INFO.
		if (Level.INFO.intValue() < super.getLevel().intValue()) {
			return;
		}
		if (mh == null) {
			super.info(msg);
		} else {
			mh.report(new LogMessage.Hint(msg));
		}
	}

	@Override
	public void warning(final String msg) {
		if (Level.WARNING.intValue() < super.getLevel().intValue()) {
			return;
		}
		if (mh == null) {
			super.warning(msg);
		} else {
			mh.report(new LogMessage.Warning(msg));
		}
	}

	public void failure(final String msg) {
		// Error and failure both map to SEVERE without a handler, so they differ only in the
		// LogMessage class sent to a handler.
		if (Level.SEVERE.intValue() < super.getLevel().intValue()) {
			return;
		}
		if (mh == null) {
			super.severe(msg);
		} else {
			mh.report(new LogMessage.Failure(msg));
		}
	}

	public void error(final String msg) {
		if (Level.SEVERE.intValue() < super.getLevel().intValue()) {
			return;
		}
		if (mh == null) {
			super.severe(msg);
		} else {
			mh.report(new LogMessage.Error(msg));
		}
	}

	public void log(final String msg) {
		if (mh == null) {
			// Unlike the other methods, log has no level check; without a handler it logs at the
			// logger's own level.
			super.log(super.getLevel(), msg);
		} else {
			mh.report(new LogMessage.Log(msg));
		}
	}

	public synchronized MessageHandler getMh() {
		return mh;
	}

}
