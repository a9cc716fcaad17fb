package com.wellato.logger.LogPersisters;

import android.content.Context;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LogRotator;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * File Persister adds and removes loglines from the queue.
 */
public final class FileLogPersister extends BaseLogPersister {

	protected static IPersistor properties;
	private LogRotator logRotator;
	/**
	 * Static, so one lock guards rotation, writes and reconfiguration across every file persister
	 * instance.
	 */
	private static Object logRotatorLock = new Object();

	public FileLogPersister() {
		createLogRotator();
	}

	// Applies the current static config to this instance's log rotator
	public void updateConfig() {
		synchronized (logRotatorLock) {
			try {
				// A rotator that failed to build in the constructor is retried here.
				if (logRotator == null) {
					createLogRotator();
				} else {
					logRotator.updateLogRotator(getLogsDumpLocation(), getMaxNumberOfLogFiles(), getMaxFileSize());
				}
			} catch (LoggerException loggerException) {
				LoggerUtils.handleException(loggerException);
			} catch (Exception extecption) {
				LoggerUtils.log("Error in updating file config " + extecption.getMessage());
			}
		}
	}

	/**
	 * Failures are only logged, which leaves logRotator null.
	 */
	private void createLogRotator() {
		try {
			logRotator = new LogRotator(getLogsDumpLocation(), getMaxNumberOfLogFiles(), getMaxFileSize());
		} catch (LoggerException loggerException) {
			LoggerUtils.handleException(loggerException);
		} catch (Exception extecption) {
			LoggerUtils.log("Error in creating file persistor " + extecption.getMessage());
		}
	}

	/**
	 * Assigns the value of persistorConfig object to local object.
	 *
	 * @param newPersistorConfig
	 *            new config object provided by the user
	 */
	public static void updateConfig(IPersistor newPersistorConfig, FileLogPersister fileLogPersister) {
		properties = newPersistorConfig;
		if (fileLogPersister != null) {
			fileLogPersister.updateConfig();
		}
	}

	/**
	 * Format the log statement.
	 *
	 * @param rawStatement
	 *            raw log statement.
	 * @return A string builder object.
	 * @throws LogFormatException
	 *             Error in formatting the log statement
	 */
	@Override
	public StringBuilder format(LogStatement rawStatement) throws LogFormatException {
		try {
			return LogFormatterUtils.formatString(rawStatement, false);
		} catch (LoggerException e) {
			throw new LogFormatException(e, false);
		}
	}

	/**
	 * Method to perform the formatting of log statement and then persist the
	 * log statement
	 *
	 * @param logStatements
	 * @throws LoggerException
	 *             Error in persisting log
	 */
	@Override
	public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {

		synchronized (logRotatorLock) {
			// A rotator that failed to build in the constructor is retried here.
			if (logRotator == null) {
				createLogRotator();
			}
		}
		if (logRotator == null) {
			// Creation failure is already logged; there is no file to write to.
			return;
		}

		File file = new File(logRotator.getCurrentLogFile());

		// The size count starts from what is already in the current file.
		long lengthOfStatements = file.length();
		StringBuilder formattedString = new StringBuilder();

		for (LogStatement rawStatement : logStatements) {
			try {
				StringBuilder formattedStatement = format(rawStatement);
				formattedString.append(formattedStatement).append("\n");
				// Adds one for the newline. The count is in chars, so characters that encode to
				// several bytes are undercounted.
				lengthOfStatements += formattedStatement.length() + 1;
				// The statement that crosses the limit is still written to the current file before
				// rotating. For example, a file at 10000 with a limit of 10240 and a 300-char line
				// gives 10301, so that file ends over the limit.
				if (lengthOfStatements >= logRotator.maxFileSize) {
					persist(formattedString.toString());
					// Reset to 0 because the file after rotation is taken as empty.
					lengthOfStatements = 0;
					formattedString.setLength(0);
					synchronized (logRotatorLock) {
						logRotator.rotateLogFile();
					}
				}
			} catch (LogFormatException logFormatException) {
				handleLogFormatException(logFormatException);
			} catch (LogPersistException logPersistException) {
				handleLogPersistException(logPersistException);
			}
		}

		if (lengthOfStatements != 0) {
			persist(formattedString.toString());
		}
	}

	/**
	 * Method to persist log statement
	 *
	 * @param formattedString
	 *            A precomputed formatted string
	 * @throws LogPersistException
	 *             Error in persisting log
	 */
	@Override
	public void persist(String formattedString) throws LogPersistException {
		try {
			// Holding the shared lock keeps writes from interleaving with rotation.
			synchronized (logRotatorLock) {
				FileWriter writer = logRotator.getFileWriter();
				writeToFile(writer, formattedString);
			}
		} catch (LoggerException e) {
			throw new LogPersistException(e, false);
		} catch (Exception e) {
			// Other exceptions are only printed, so the caller sees no error.
			e.printStackTrace();
		}
	}

	/**
	 * Writes the string and flushes the writer.
	 *
	 * @param writer
	 * @param formattedString
	 */
	public void writeToFile(FileWriter writer, String formattedString) throws LoggerException {
		try {
			writer.write(formattedString);
			// Flushed on every write so that file.length() counts all written lines at the next
			// size check.
			writer.flush();
		} catch (IOException e) {
			throw new LoggerException(303, e.getMessage(), e.getCause());
		}
	}

	public String getLogsDumpLocation() {
		// A fixed folder under the app's external files directory. It is not read from the config.
		String dumpLocation = "KonyLogger";
		return getDefaultAndroidPath(dumpLocation);
	}

	public int getMaxNumberOfLogFiles() {
		FilePersistorConfig filePersistorProperties = (FilePersistorConfig) properties;
		if (filePersistorProperties != null) {

			Integer val = filePersistorProperties.getMaxNumberOfLogFiles();
			// Defaults to 10 when there is no config or no value. properties must be a
			// FilePersistorConfig, or the cast throws.
			if (val == null)
				return 10;
			return val.intValue();
		} else {

			return 10;
		}
	}

	public int getMaxFileSize() {
		FilePersistorConfig filePersistorProperties = (FilePersistorConfig) properties;

		if (filePersistorProperties != null) {
			Integer val = filePersistorProperties.getMaxFileSize();
			// Defaults to 10240. It is compared with the running char count in formatAndPersist.
			if (val == null)
				return 10240;
			return val.intValue();
		} else {

			return 10240;
		}
	}

	private static String getDefaultAndroidPath(String folderName) {
		Context context = null;
		String dirPath = null;
		try {
			context = LoggerGlobals.getAppContext();
			if (context == null) {
				throw new LoggerException(401,
						"Application Context cannot be null for File Persistor to work");
			}
		} catch (LoggerException exception) {
			// This is only logged. With a null context the next block throws NullPointerException,
			// which is caught, and null is returned.
			LoggerUtils.log("Error in initializing file persister: " + exception.getMessage());
		}
		try {
			// getExternalFilesDir returns null when shared storage is unavailable, which also ends
			// in the NullPointerException catch.
			String parentDir = context.getExternalFilesDir(null).getAbsolutePath();
			dirPath = parentDir + "/" + folderName + "/";
			File f = new File(dirPath);
			if (!f.exists()) {
				boolean created = f.mkdirs();
				if (created) {
					LoggerUtils.log(dirPath + " created");
				} else {
					// A failed mkdirs is only logged, and the path is returned anyway.
					try {
						throw new LoggerException(306,
								"Directories required for File Persister are not created");
					} catch (LoggerException exception) {
						LoggerUtils.log("Error in folders creation: " + exception.getMessage());
					}
				}
			} else {
				LoggerUtils.log(dirPath + " already exists");
			}
		} catch (NullPointerException nullPtrException) {
			LoggerUtils.log("Error in creating file persister :" + nullPtrException.getMessage());
		}
		return dirPath;
	}

	/**
	 * Single statements are not handled; statements arrive through flush events.
	 *
	 * @param statement
	 *            The received log statement.
	 */
	@Override
	public void recievedStatement(LogStatement statement) {
	}

}
