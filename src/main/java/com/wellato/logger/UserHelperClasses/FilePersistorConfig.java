package com.wellato.logger.UserHelperClasses;

/*
 * Class to store file persistor configuration; an unset value leaves the persister's default
 */
public class FilePersistorConfig implements IPersistor {

	private Integer maxFileSize;
	private Integer maxNumberOfLogFiles;

	@Override
	public int getType() {
		return 1;
	}

	//Size in characters at which a new log file is started
	public void setMaxFileSize(Integer size) {
		maxFileSize = size;
	}

	public Integer getMaxFileSize() {
		return maxFileSize;
	}

	//Number of log files kept
	public void setMaxNumberOfLogFiles(Integer count) {
		maxNumberOfLogFiles = count;
	}

	public Integer getMaxNumberOfLogFiles() {
		return maxNumberOfLogFiles;
	}
}
