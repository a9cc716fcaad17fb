/*
 * Converts between a file of base64 text and a decoded sibling whose path adds "_binary". Writing
 * new base64 text deletes any old sibling first. That way the next decode rebuilds it from the new
 * content instead of reusing stale data.
 */
package com.wellato.binary.utility;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BinaryDataUtils {
    
    /**
     * Decodes the base64 content of the given file into a "_binary" file next to it.
     * 
     * @param base64FilePath path of the file holding the base64 content
     * @return path of the binary file, or null on an I/O error
     */
    @SuppressWarnings("resource")
    public static String decodeBase64ToBinary(String base64FilePath) {
        FileOutputStream fos = null;
        boolean completed = false;
        // For example, "/data/blob" becomes "/data/blob_binary".
        String decodedBinaryFilePath = base64FilePath + "_binary";
        try {
            File binaryFile = new File(decodedBinaryFilePath);
            BinaryLogger.logDebug("BinaryDataUitls.decodeBase64ToBinary" + " binary file is " + binaryFile);
            // An existing binary file is returned as-is, without decoding again or checking its
            // contents.
            if (!binaryFile.exists()) {
                BinaryLogger.logInfo(
                        "BinaryDataUtils.decodeBase64ToBinary" + " binary file doesnt exist. Creating one.");
                binaryFile.createNewFile();
                binaryFile.setReadable(true);
                binaryFile.setWritable(true);
                String base64String = BlobStoreUtil.getBase64FromFile(base64FilePath);
                // For empty base64 text, an empty binary file is kept and its path is returned.
                if (base64String.length() > 0) {
                    // Android's Base64.decode throws IllegalArgumentException on malformed input.
                    // That exception is not caught here, but completed stays false, so the finally
                    // block still deletes the file.
                    byte[] binaryData = Base64.decode(base64String, Base64.DEFAULT);
                    fos = new FileOutputStream(binaryFile);
                    fos.write(binaryData);
                    fos.flush();
                    fos.close();
                    BinaryLogger.logDebug("\n writing of binary completed.");
                }
            }
            // Set only after every step succeeds. Any failure leaves it false, so the partly made
            // binary file is removed below.
            completed = true;
        }
        catch (IOException ioException) {
            BinaryLogger.logError("Error in File Operations " + ioException.getMessage());
            decodedBinaryFilePath = null;
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException closeException) {
                    BinaryLogger.logError("Error in File Operations " + closeException.getMessage());
                }
            }
            if (!completed) {
                // Removing the file stops a later call from finding it and returning it as if it
                // were decoded.
                new File(base64FilePath + "_binary").delete();
            }
        }
        return decodedBinaryFilePath;
    }
    
    /**
     * Writes the base64 string to the given file, deleting a stale "_binary" file first.
     * 
     * @param base64FilePath path of the file to write
     * @param base64String content to write
     * @return true if the file was written
     */
    @SuppressWarnings("resource")
    public static boolean writeBase64ToFile(String base64FilePath,String base64String){
        File base64File = null;
        File binaryFile = null;
        FileOutputStream fos = null;
        boolean success = false;
        
        try
        {
            BinaryLogger.logDebug("BinaryDataUtils.writeBase64ToFile - Writing base64 string to file " + base64FilePath);
            base64File = new File(base64FilePath);
            if(!base64File.exists()){
                BinaryLogger.logDebug("BinaryDataUtils.writeBase64ToFile - Created file at path " + base64FilePath);
                base64File.createNewFile();
            }
            binaryFile = new File(base64FilePath + "_binary");
            if (binaryFile.exists()){
                BinaryLogger.logInfo("BinaryDataUtils.writeBase64ToFile - _binary file exists. Deleting it.");
                // A stale binary file must go, or decodeBase64ToBinary would return old data for
                // the new text.
                boolean binaryFileDeleteResult = binaryFile.delete();
                BinaryLogger.logDebug("BinaryDataUtils.writeBase64ToFile - Result of _binary file delete " + binaryFileDeleteResult);
                // If deleting fails, the method returns false without writing the new text.
                if(!binaryFileDeleteResult){
                    return success;
                }
            }
            base64File.setWritable(true);
            base64File.setReadable(true);
            fos = new FileOutputStream(base64File);
            // getBytes() encodes with the platform default charset.
            fos.write(base64String.getBytes());
            fos.flush();
            fos.close();
            // True is reached only after the write, flush and close all succeed. Every other path
            // returns false.
            success = true;
        }
        catch (IOException ioException)
        {
            BinaryLogger.logError("BinaryDataUtils.writeBase64ToFile exception "+  ioException.fillInStackTrace());
            ioException.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException closeException)
                {
                    BinaryLogger.logError("BinaryDataUtils.writeBase64ToFile exception "+  closeException.getMessage());
                }
            }
        }
        return success;
    }
}
