package com.wellato.binary.utility;

import android.content.Context;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.util.Vector;

/**
 * Static helpers for the blobs directory: building its path, saving and decoding base64 files,
 * renaming and deleting them.
 */
public class BlobStoreUtil {

	/**
	 * Returns the per-app blobs directory, built from the package name. It uses the same layout as
	 * BLOB_DIRECTORY_PATH in BinaryDataManagerConstants.
	 */
	public static String getDirectoryPath() {
		String dirPath = null;
		Context context = KonyMain.getAppContext();
		// applicationPackageName
		String applicationIdentifier = null;
		if (context != null) {
			applicationIdentifier = context.getPackageName();
		}
		// The trailing slash lets callers append a bare file name, as saveBase64File does.
		dirPath = "/data/data/" + applicationIdentifier + "/blobs/";
		return dirPath;
	}

	/**
	 * Method for renaming the _binary files
	 * 
	 * @param oldFilePath
	 * @param newFilePath
	 * @return true if the file was renamed
	 */
	public static boolean renameFile(String oldFilePath, String newFilePath) {
		boolean renamed = false;
		if (oldFilePath != null && !oldFilePath.isEmpty()
				&& newFilePath != null && !newFilePath.isEmpty()) {
			File file = new File(oldFilePath);
			File newFile = new File(newFilePath);
			// Starts true so that a target that does not exist goes straight to the rename.
			boolean deleted = true;
			// An existing target is removed first, because File.renameTo does not promise to
			// replace an existing file on every platform.
			if (newFile.exists()) {
				BinaryLogger.logDebug("File exists and attempting to delete file " + newFilePath);
				deleted = newFile.delete();
			}
			// If the old target cannot be removed, no rename is tried and false is returned. The
			// source stays where it was.
			if (!deleted) {
				BinaryLogger.logError("Failed to delete file " + newFilePath);
			} else {
				renamed = file.renameTo(newFile);
				if (renamed) {
					BinaryLogger.logDebug("Renamed file from " + oldFilePath
							+ " to " + newFilePath);
				} else {
					BinaryLogger.logError("Failed to rename file from "
							+ oldFilePath + " to " + newFilePath);
				}
			}
		} else {
			BinaryLogger.logDebug("Invalid file paths " + oldFilePath + " , " + newFilePath);
		}
		return renamed;
	}

	/**
	 * Function to create blobs directory during init.
	 */
	public static void createBlobsDir() {
		String BLOB_ROOT_DIR = getDirectoryPath();
		File blobsDir = new File(BLOB_ROOT_DIR);
		BinaryLogger.logDebug("Creating /blobs directory in platform specific location");
		if (!blobsDir.exists()) {
			blobsDir.mkdirs();
		}
	}

	/**
	 * Function to save file using blob store
	 * 
	 * @param fileName
	 *            : prefixed with the blobs directory if it does not already contain it
	 * @param base64
	 * @return String: path of the saved file, or null if writing failed
	 */
	public static String saveBase64File(String fileName, String base64) {
		String BLOB_FILE_PATH = getDirectoryPath();
		String filePath = fileName;
		// fileName must not be null. The check is contains, not startsWith, so a name that holds
		// the directory anywhere is used without a prefix.
		if (!filePath.contains(BLOB_FILE_PATH)) {
			filePath = BLOB_FILE_PATH + filePath;
		}
		BinaryLogger.logDebug("BlobStoreUtil.saveFile - Writing base64 to given file " + filePath);
		// The status of writing to a file
		boolean statusBlobFile = BinaryDataUtils.writeBase64ToFile(filePath,
				base64);
		BinaryLogger.logDebug("BlobStoreUtil.saveFile - Writing to file result is " + statusBlobFile);
		// Null tells the caller the write failed. On success the full prefixed path is returned.
		if (statusBlobFile == false) {
			filePath = null;
		}
		return filePath;
	}

	/**
	 * Function to decoding a base64 file
	 * 
	 * @param base64FilePath
	 * @return String: path of the decoded file
	 */
	public static String decodeBase64File(String base64FilePath) {
		return BinaryDataUtils.decodeBase64ToBinary(base64FilePath);
	}

	/**
	 * Function to decoding multiple base64 files
	 * 
	 * @param base64FilePaths
	 * @return Vector: paths of the decoded files
	 */
	public static Vector<String> decodeBase64Files(
			Vector<String> base64FilePaths) {
		Vector<String> fileVector = new Vector<String>();
		// The input must not be null. The result has one entry per input, in the same order.
		for (String base64FilePath : base64FilePaths) {
			BinaryLogger.logDebug("BlobStoreUtil.decodeFiles decoding file " + base64FilePath);
			String binaryFilePath = BinaryDataUtils
					.decodeBase64ToBinary(base64FilePath);
			fileVector.add(binaryFilePath);
		}
		return fileVector;
	}

	/**
	 * Function to decoding a binary to base64.
	 * 
	 * @param binaryFilePath
	 * @return Strings: base64 file
	 */
	public static String getBase64FromFile(String binaryFilePath) {
		long time = System.currentTimeMillis();
		BinaryLogger.logDebug("Fetching the file using java base64 util start time:" + time);

		String base64String = BlobFileUtils.toString(binaryFilePath);

		time = System.currentTimeMillis() - time;
		BinaryLogger.logDebug("Fetching the file using java base64 util " + " time:" + time);
		return base64String;
	}

	/**
	 * Deletes the base64 file and its decoded "_binary" counterpart.
	 * 
	 * @param base64FilePath
	 * @return result of the last deletion attempted
	 */
	public static boolean deleteBlobFile(String base64FilePath) {
		// Starts true, so a path where neither file exists reports success.
		boolean result = true;
		BinaryLogger.logDebug("BlobStoreUtil.deleteFile deleting file " + base64FilePath);
		File base64File = new File(base64FilePath);
		if (base64File.exists()) {
			result = base64File.delete();
		}

		BinaryLogger.logDebug("BlobStoreUtil.deleteFile result of base64 file deletion is " + result);

		// The decoded copy sits beside the source with "_binary" appended, e.g. photo.b64 becomes
		// photo.b64_binary.
		String binaryDecodedFile = base64FilePath + "_binary";
		File binaryFile = new File(binaryDecodedFile);

		if (binaryFile.exists()) {
			result = binaryFile.delete();
		}

		BinaryLogger.logDebug("BlobStoreUtil.deleteFile result of binary file deletion is " + result);

		return result;
	}

	/**
	 * Function to decoding multiple binary to base64.
	 * 
	 * @param binaryFilePaths
	 * @return Strings: list of base64 file
	 */
	public static Vector<String> getBase64FromFiles(
			Vector<String> binaryFilePaths) {

		long time = System.currentTimeMillis();
		BinaryLogger.logDebug("Fetching the file using java base64 util start time:" + time);

		Vector<String> base64Vector = new Vector<String>();
		for (String binaryFilePath : binaryFilePaths) {

			String base64String = BlobFileUtils.toString(binaryFilePath);

			base64Vector.add(base64String);
		}

		time = System.currentTimeMillis() - time;
		BinaryLogger.logDebug("Fetching the file using java base64 util End time:" + time);

		return base64Vector;
	}

	/**
	 * Function will clear all the binary files on reset.
	 * 
	 * @return false if a file could not be deleted
	 */
	public static boolean deleteAllBinaryFiles() {
		boolean result = true;
		File fileList = new File(getDirectoryPath());
		File[] files = fileList.listFiles();
		// listFiles gives null when the directory is missing or unreadable, and that counts as
		// nothing to clear.
		if (files == null) {
			return result;
		}
		for (File file : files) {
			// File.delete fails on a non-empty subdirectory. The loop stops at the first failure,
			// so later files stay in place.
			result =  file.delete();
			if (!result) {
				BinaryLogger
						.logError("BlobStoreUtil.deleteOnReset Error in deleting file "
								+ file);
				break;
			}
		}
		return result;
	}
}
