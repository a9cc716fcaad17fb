/*
 * Writes the byte buffer of a Chunk to one file path. The file is truncated when the chunk's
 * offset is 0 and appended to otherwise, so a multi-chunk file comes out whole only if chunks
 * arrive in offset order starting at 0. setDataToBeWritten must run before writeToTheFile, because
 * the write reads the stored chunk. The same path also serves deleteFile and getFileSize.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHandler {
	private String filePath;
	private Chunk dataChunk;
	
	public FileHandler(String filePath){
		this.filePath = filePath;
	}
	
	public void setDataToBeWritten(Chunk dataToBeWritten){
		this.dataChunk = dataToBeWritten;
	}
	
	public void writeToTheFile() throws IOException, NullPointerException{
		// A null chunk or a zero-length buffer is reported as NullPointerException, so nothing is
		// written in those cases.
		if(dataChunk==null || dataChunk.getChunkBuffer().length==0) throw new NullPointerException("Cannot write empty or null chunk into the file.");
		FileOutputStream fos = null;
		BinaryLogger.logDebug("Writing data chunk to the file " + filePath);
		File file = new File(filePath);
		if(!file.exists()){
			BinaryLogger.logDebug("File doesn't exist at the given filePath. Creating one " + filePath);
			file.createNewFile();
		}
		file.setReadable(true);
		file.setWritable(true);
		// The first chunk overwrites the file, later chunks are appended
		if(dataChunk.getOffset()==0){
			fos = new FileOutputStream(file, false);
		}else{
			fos = new FileOutputStream(file, true);
		}
		try{
			fos.write(dataChunk.getChunkBuffer());
			fos.flush();
		}finally{
			// Closing in finally releases the stream even when write or flush throws.
			fos.close();
		}
		BinaryLogger.logDebug("Amount of data written to the file -> " + dataChunk.getChunkBuffer().length);
	}
	
	public void deleteFile() throws IOException{
		File file = new File(filePath);
		// Starts true, so a path with no file is logged as a successful delete.
		boolean isDeleteSuccessful = true;
		if(file.exists()){
			BinaryLogger.logDebug("[FileHandler deleteFile] - Deleting file at " + filePath);
			isDeleteSuccessful = file.delete();
		}
		BinaryLogger.logDebug("[FileHandler deleteFile] - Delete result is " + isDeleteSuccessful);
	}
	
	public long getFileSize(){
		long size = 0;
		// Returns 0 for a null path and -1 for a directory; otherwise it returns File.length,
		// which is 0 for a missing file.
		if(filePath==null){
			size = 0;
		}else{
			File file = new File(filePath);
			if(file.isDirectory()){
				size = -1;
			}else{
				size = file.length();
			}
		}
		return size;
	}
}
