package com.wellato.binary.utility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads a blob file as text; a missing or unreadable file gives "".
 */
public class BlobFileUtils {

	public static String toString(String filePath) {
		try {
			return new String(Files.readAllBytes(new File(filePath).toPath()));
		} catch (IOException e) {
			BinaryLogger.logError("BlobFileUtils.toString could not read " + filePath + " " + e.toString());
			return "";
		}
	}
}
