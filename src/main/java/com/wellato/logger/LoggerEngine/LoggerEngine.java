/*
 * Central path of every log statement. processLogStatement drops statements below the
 * KonyLoggerCore threshold, passes each remaining one to the active persisters and appends it to a
 * shared batch. When a limit is reached, or flush is called, the batch is swapped out under the
 * lock and sent to the active persisters in a context under "logStatements". The active set is a
 * bitmask held here. setLoggerConfig, activatePersistor and deactivatePersistor change it, and
 * setPersisterConfig routes each persister config to one of the three persister instances this
 * engine owns.
 */
package com.wellato.logger.LoggerEngine;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyLoggerCore;
import com.wellato.logger.LogPersisters.ConsolePersister;
import com.wellato.logger.LogPersisters.FileLogPersister;
import com.wellato.logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.logger.LogPersisters.NetworkLogPersistor;
import com.wellato.logger.LogUtils.LoggerConfigUtils;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.NetworkPersistor.NetworkPersistorUtil;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Filters statements by level, hands each one to the active persisters and accumulates them; a
 * batch goes to the active persisters when it reaches the byte or statement limit, or on flush.
 * Persister codes: 1 file, 2 console, 4 network. The file persister is active until a config or
 * call changes the set.
 */
public final class LoggerEngine {
	private final FileLogPersister filePersister = new FileLogPersister();
	private final ConsolePersister consolePersister = new ConsolePersister();
	private final NetworkLogPersistor networkPersistor = new NetworkLogPersistor();

	/**
	 * Bitmask of persister codes; for example, 5 (1|4) means file and network are active and
	 * console is not.
	 */
	private int activePersistors = 1;
	/**
	 * With these defaults a flush happens at 5120 message characters or 20 statements, whichever
	 * comes first.
	 */
	private int bytesLimit = 5 * 1024, statementsLimit = 20;
	private List<LogStatement> accumulated = new ArrayList<LogStatement>();
	private int accumulatedBytes = 0;
	private boolean configured = false;

	public LoggerEngine() throws LoggerException {
	}

	/**
	 * Returns a fresh list built under the lock, so callers can iterate it outside the lock while
	 * persisters run.
	 */
	private synchronized List<ILogAccumulatorListener> getActiveListeners() {
		List<ILogAccumulatorListener> listeners = new ArrayList<ILogAccumulatorListener>();
		if ((activePersistors & 1) != 0)
			listeners.add(filePersister);
		if ((activePersistors & 2) != 0)
			listeners.add(consolePersister);
		if ((activePersistors & 4) != 0)
			listeners.add(networkPersistor);
		return listeners;
	}

	/**
	 * If a listener throws, the loop stops and the statement is neither passed to later listeners
	 * nor accumulated.
	 */
	public void processLogStatement(LogStatement statement) throws LoggerException {
		if (!KonyLoggerCore.logLevelsCheck(statement.getLogLevel()))
			return;
		for (ILogAccumulatorListener listener : getActiveListeners()) {
			listener.recievedStatement(statement);
		}
		boolean limitReached;
		synchronized (this) {
			accumulated.add(statement);
			// Counts message characters (String.length), not encoded bytes or other fields; e.g.
			// messages of 3000 and 2200 characters give 5200, which is at least 5120, so the
			// second one triggers a flush.
			accumulatedBytes += statement.getLogStatement().length();
			limitReached = accumulated.size() >= statementsLimit || accumulatedBytes >= bytesLimit;
		}
		// Called outside the lock so other threads can keep adding statements while persisters
		// handle the batch.
		if (limitReached)
			flush();
	}

	public void flush() throws LoggerException {
		List<LogStatement> batch;
		synchronized (this) {
			// The old list goes to the listeners whole; statements added meanwhile start the next
			// batch.
			batch = accumulated;
			accumulated = new ArrayList<LogStatement>();
			accumulatedBytes = 0;
		}
		// An empty batch sends nothing, e.g. on a flush right after a limit-triggered one.
		if (batch.isEmpty())
			return;
		// Every active listener receives this same context object and list.
		Hashtable<Object, Object> context = new Hashtable<Object, Object>();
		context.put("logStatements", batch);
		for (ILogAccumulatorListener listener : getActiveListeners()) {
			listener.flushEventReceived(context);
		}
	}

	/**
	 * Unset (null) values keep their current setting. A config with overrideConfig off is ignored
	 * once a config has been applied.
	 */
	public synchronized void setLoggerConfig(LoggerConfig config) throws LoggerException {
		// The first config always applies; after that, only configs with overrideConfig set take
		// effect.
		if (configured && !config.isOverrideConfig())
			return;
		configured = true;
		if (config.getAppID() != null)
			LoggerGlobals.setAppID(config.getAppID());
		if (config.getAppVersion() != null)
			LoggerGlobals.setAppVersion(config.getAppVersion());
		if (config.getSessionID() != null)
			LoggerGlobals.setSessionId(config.getSessionID());
		// An invalid format is skipped, and the previous format stays.
		if (config.getTimeFormat() != null && LoggerConfigUtils.validateTimeFormat(config.getTimeFormat()))
			LoggerGlobals.setTimeFormat(config.getTimeFormat());
		if (config.getTimeZone() != null)
			LoggerGlobals.setTimeZone(config.getTimeZone());
		if (config.getBytesLimit() != null)
			bytesLimit = config.getBytesLimit();
		if (config.getStatementsLimit() != null)
			statementsLimit = config.getStatementsLimit();
		if (config.getLogLevel() != null)
			setLogLevel(config.getLogLevel());
		Integer activated = config.getActivatedPersistorList();
		// A code that PersisterUtils rejects leaves the set unchanged; a valid one replaces the
		// whole set rather than adding to it.
		if (activated != null && PersisterUtils.isValidActivationDeactivationCode(activated))
			activePersistors = activated;
	}

	public void setPersisterConfig(IPersistor persisterConfig) throws LoggerException {
		// File and network configs are applied to this engine's own instances; the console config
		// is applied through a static method.
		switch (persisterConfig.getType()) {
		case 1:
			FileLogPersister.updateConfig(persisterConfig, filePersister);
			break;
		case 2:
			ConsolePersister.updateConfig(persisterConfig);
			break;
		case 4:
			NetworkLogPersistor.updateConfig(persisterConfig, networkPersistor);
			break;
		default:
			throw new LoggerException(205, "Persister Type " + persisterConfig.getType() + " Not Supported");
		}
	}

	public void setClaimsToken(String claimsToken) {
		NetworkPersistorUtil.setClaimsToken(claimsToken);
	}

	/**
	 * The threshold lives in KonyLoggerCore.logLevel, which the facades check before building a
	 * statement.
	 */
	public void setLogLevel(LogLevel logLevel) throws LoggerException {
		KonyLoggerCore.logLevel = logLevel.getLogLevelValue();
	}

	public int getLogLevel() {
		return KonyLoggerCore.logLevel;
	}

	public synchronized void activatePersistor(Integer persistorList) throws LoggerException {
		// Adds bits; e.g. 1 | 6 gives 7, so all three persisters are active.
		activePersistors |= persistorList;
	}

	public synchronized void deactivatePersistor(Integer persistorList) throws LoggerException {
		// Clears bits; e.g. 7 & ~4 gives 3, so network is turned off and file and console stay on.
		activePersistors &= ~persistorList;
	}
}
