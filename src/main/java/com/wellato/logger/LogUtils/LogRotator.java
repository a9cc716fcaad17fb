/*
 * Keeps a bounded set of log files in one directory and the writer for the newest of them.
 * updateLogRotator scans the directory for names with the fixed prefix and a .log suffix, orders
 * them by name, and deletes the oldest beyond the allowed count. rotateLogFile starts a new
 * timestamped file and drops the oldest path once the count is exceeded. The path list, the
 * current file and the cached writer are shared state that each of these calls updates together.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.LoggerException.LoggerException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class LogRotator {

	/**
	 * File paths ordered oldest first; the first entry is the next one deleted.
	 */
	private LinkedList<String> logfilesGeneratedTillNow;
	private int queueSize;
	private String logsDumpLocation;
	private String lastLogfile;

	private String logFileNamePrefix = "KonyLogger";

	/**
	 * Stored here but not read by this class.
	 */
	public int maxFileSize;

	private FileWriter lastLogFileWriter = null;

	/**
	 * Collects the log files matching the default naming convention in the
	 * given Log dump location and deletes the oldest ones beyond the allowed
	 * number of log files.
	 */
	public LogRotator(String logsDumpLocation, int maxNumberOfLogFiles, int maxLogFileSize) throws LoggerException {
		updateLogRotator(logsDumpLocation, maxNumberOfLogFiles, maxLogFileSize);
	}

	/**
	 * Replaces all earlier settings and the path list, then rebuilds the list from what is on
	 * disk.
	 */
	public void updateLogRotator(String logsDumpLocation, int maxNumberOfLogFiles, int maxLogFileSize)
			throws LoggerException {
		this.logsDumpLocation = logsDumpLocation;
		this.logfilesGeneratedTillNow = new LinkedList<String>();
		this.queueSize = maxNumberOfLogFiles;
		this.maxFileSize = maxLogFileSize;
		// collect the existing log files that follow the default naming convention

		File currentDirectory = new File(getLogDumpLocation());
		List<File> existingLogFiles = new ArrayList<File>();

		for (File file : currentDirectory.listFiles()) {
			// Matching ignores case, so a name like "konylogger1.LOG" also counts as a log file.
			if (file.getName().toLowerCase(Locale.US).startsWith(this.logFileNamePrefix.toLowerCase(Locale.US))
					&& file.getName().toLowerCase(Locale.US).endsWith(".log".toLowerCase(Locale.US))) {
				existingLogFiles.add(file);
			}
		}

		if (existingLogFiles.size() > 0) {
			File[] listOfLogFiles = new File[existingLogFiles.size()];
			listOfLogFiles = existingLogFiles.toArray(listOfLogFiles);
			// Name order is taken as age order, with the oldest first.
			java.util.Arrays.sort(listOfLogFiles, new Comparator<File>() {
				@Override
				public int compare(File arg0, File arg1) {
					return arg0.getName().compareToIgnoreCase(arg1.getName());
				}
			});

			for (File f : listOfLogFiles) {
				this.logfilesGeneratedTillNow.addLast(f.getPath());
			}

			// For example, with a limit of 3 and 5 matching files, the first two in name order are
			// deleted. The result of delete is ignored.
			while (this.logfilesGeneratedTillNow.size() > this.queueSize) {
				String logToDelete = this.logfilesGeneratedTillNow.removeFirst();
				File temp = new File(logToDelete);
				temp.delete();
			}

		}

		if (this.logfilesGeneratedTillNow.size() == 0) {
			this.lastLogfile = getNewLogFile();

		} else {
			// Writing resumes in the newest existing file, which the writer opens in append mode.
			this.lastLogfile = this.logfilesGeneratedTillNow.getLast();
		}
		// A writer left from an earlier setting may point at another file.
		closeFileWriter();
		this.lastLogFileWriter = getFileWriter();
	}

	private String getNewLogFile() {
		// The directory string is joined without a separator, so it must already end with one.
		String filePath = getLogDumpLocation() + logFileNamePrefix + DateTimeUtils.getCurrentTimeStamp() + ".log";
		this.logfilesGeneratedTillNow.addLast(filePath);
		return filePath;
	}

	/**
	 * At most one old file is dropped per call. With a limit of 3 and 3 files listed, the new path
	 * makes 4 and the first one is deleted.
	 */
	public void rotateLogFile() throws LoggerException {
		closeFileWriter();
		this.lastLogfile = getNewLogFile();
		this.lastLogFileWriter = getFileWriter();
		if (this.logfilesGeneratedTillNow.size() > this.queueSize) {
			String logToDelete = this.logfilesGeneratedTillNow.removeFirst();
			File file = new File(logToDelete);
			file.delete();
		}

	}

	/**
	 * 
	 * @return String representing file path of current log file
	 * 
	 */
	public String getCurrentLogFile() {
		return this.lastLogfile;
	}

	/**
	 * 
	 * @return String representing directory location of logs
	 */
	public String getLogDumpLocation() {
		return this.logsDumpLocation;
	}

	/**
	 * Returns the cached writer if there is one; otherwise it opens the current file for appending
	 * and caches that writer.
	 */
	public FileWriter getFileWriter() throws LoggerException {
		String filePath = getCurrentLogFile();
		if (this.lastLogFileWriter != null) {
			return this.lastLogFileWriter;
		} else {
			try {
				this.lastLogFileWriter = new FileWriter(filePath, true);
			} catch (IOException e) {
				// The cause of the IOException, not the IOException itself, becomes the cause
				// here.
				throw new LoggerException(304, e.getMessage(),
						e.getCause());
			}

		}

		return this.lastLogFileWriter;
	}

	public void closeFileWriter() throws LoggerException {
		try {

			if (this.lastLogFileWriter != null) {
				this.lastLogFileWriter.close();
			}

			// If close throws, this line is skipped and the old writer stays cached while error
			// 305 is thrown.
			this.lastLogFileWriter = null;

		} catch (IOException e) {
			throw new LoggerException(305, e.getMessage(),
					e.getCause());
		}

	}

}
