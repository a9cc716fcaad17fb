/*
 * Supports HTTP message integrity with static methods. validateHTTPMessageIntegrityProperties
 * checks a settings map with the keys algo, salt and headerName and the optional keys validateResp
 * and hostNamesList. isIntegrityCheckRequiredForURL decides whether a host is covered by those
 * settings. generateRequestHeaderForIntegrity makes a random nonce and returns "nonce;checksum".
 * generateCheckSumForData hashes the body, joins that hash with a direction label, the salt and
 * the nonce, and hashes the result again. The manager repeats the checksum step for a response,
 * using the nonce it reads back from the request header.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class KNYHTTPMessageIntegrityHelper {

    /**
     * Uppercase hex digits, indexed by a 4-bit value, for bytesToHex.
     */
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Matches a single uppercase letter or digit, so the UUID hyphens are dropped when the nonce
     * is built.
     */
    private static Pattern randomStringPattern = Pattern.compile("[A-Z0-9]");

    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    /**
     * contains() compares with equals, so the algo value must match one of these names exactly,
     * including case. For example, "sha256" is rejected.
     */
    private static ArrayList supportedAlgoList = new ArrayList() {{

        add("MD5");
        add("SHA1");
        add("SHA224");
        add("SHA256");
        add("SHA384");
        add("SHA512");

    }};

    //Validate if the properties required for HTTP message integrity headers contain valid data
    public static boolean validateHTTPMessageIntegrityProperties(HashMap<String, Object> properties) throws Exception {

        // The detailed reason is only logged; every thrown exception carries the same general
        // message and code 2042.
        if (!properties.containsKey("algo") || !KNYCommonUtility.isValidString(properties.get("algo"))) {
            String errorMessage = "Properties sent for setting HTTP message integrity is invalid." +
                    "Properties sent should contain the key 'algo' with a valid string as the value.";
            loggerUtility.logError(errorMessage);
            throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
        }

        if (!supportedAlgoList.contains(properties.get("algo"))) {
            String errorMessage = "Properties sent for setting HTTP message integrity is invalid." +
                    "Algorithm sent is not a valid.";
            loggerUtility.logError(errorMessage);
            throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
        }

        if (!properties.containsKey("salt") || !KNYCommonUtility.isValidString(properties.get("salt"))) {
            String errorMessage = "Properties sent for setting HTTP message integrity is invalid." +
                    "Properties sent should contain the key 'salt' with a valid string as the value.";
            loggerUtility.logError(errorMessage);
            throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
        }

        if (!properties.containsKey("headerName") || !KNYCommonUtility.isValidString(properties.get("headerName"))) {
            String errorMessage = "Properties sent for setting HTTP message integrity is invalid." +
                    "Properties sent should contain the key 'headerName' with a valid string as the value.";
            loggerUtility.logError(errorMessage);
            throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
        }

        // validateResp is optional. The manager treats a missing value as false, which means
        // responses are not checked.
        if (properties.containsKey("validateResp")) {

            Object validateResponseValue = properties.get("validateResp");
            if (!(validateResponseValue instanceof Boolean)) {
                String errorMessage = "Properties sent for setting HTTP message integrity is invalid." +
                        "Validate response flag 'validateResp' should be a valid Boolean data type.";
                loggerUtility.logError(errorMessage);
                throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
            }
        }

        // The list must be an ArrayList specifically, because isIntegrityCheckRequiredForURL casts
        // to ArrayList. Any other List type is rejected here.
        if (properties.containsKey("hostNamesList")) {

            Object hostNameList = properties.get("hostNamesList");

            if (!(hostNameList instanceof ArrayList)) {
                String errorMessage = "Properties sent for setting HTTP message integrity is invalid." +
                        "Host name list sent in the message integrity properties should be of type ArrayList.";
                loggerUtility.logError(errorMessage);
                throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
            }

            ListIterator listIterator = ((ArrayList) hostNameList).listIterator();
            while (listIterator.hasNext()) {
                Object hostName = listIterator.next();
                if (!KNYCommonUtility.isValidString(hostName)) {
                    String errorMessage = "Properties sent for setting HTTP message integrity is invalid." +
                            "Host names sent in host name list of the message integrity properties should be of type String.";
                    loggerUtility.logError(errorMessage);
                    throw new NetworkException(2042,"SDKCommonsDomain","Properties sent for setting HTTP message integrity is invalid.",null);
                }
            }
        }

        // A failure always throws, so this method only ever returns true.
        loggerUtility.logInfo("Properties sent for HTTP Message Integrity is valid.");
        return true;
    }

    /**
     * The nonce comes before the first ';'. The manager splits the stored request header on ';' to
     * reuse that nonce when it checks the response.
     */
    public static String generateRequestHeaderForIntegrity(byte[] data, Map propertiesForIntegrity) {

        String uniqueRandomString = getUniqueRandomString();
        String modifiedBodyHashHexString = generateCheckSumForData(data, uniqueRandomString,
                KNYNetworkExchangeType.Request, propertiesForIntegrity);
        return new String(uniqueRandomString + ";" + modifiedBodyHashHexString);
    }

    public static String generateCheckSumForData(byte[] data, String unquieRandomString, KNYNetworkExchangeType networkExchangeType, Map propertiesForIntegrity) {
        String bodyHashHexString;
        // A null or empty body is represented by a fixed marker rather than a digest, so getHash
        // is never given an empty array.
        if (data == null || data.length == 0) {
            bodyHashHexString = "EMPTY_BODY";
        } else {
            bodyHashHexString = getHash(data, propertiesForIntegrity.get("algo").toString());
        }

        String modifiedBody;
        // The direction label makes the request and response checksums differ even when the nonce
        // and body are the same. For example, salt "s", nonce "AB12CD34" and body "{}" give
        // "Request:s:AB12CD34:<hex digest of {}>", which is then hashed.
        if (networkExchangeType == KNYNetworkExchangeType.Request) {
            modifiedBody = "Request:" + propertiesForIntegrity.get("salt") + ":" + unquieRandomString + ":" + bodyHashHexString;
        } else {
            modifiedBody = "Response:" + propertiesForIntegrity.get("salt") + ":" + unquieRandomString + ":" + bodyHashHexString;
        }

        String hash;
        try {
            // getHash returns null for an algorithm it cannot find, and the manager treats a null
            // checksum as a failed check.
            hash = getHash(modifiedBody.getBytes("UTF-8"), propertiesForIntegrity.get("algo").toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hash = null;
        }
        return hash;
    }

    public static boolean isIntegrityCheckRequiredForURL(String url, HashMap propertiesForIntegrity) {
        boolean result = false;
        // A missing URL or missing settings means the host is not covered.
        if (url == null || propertiesForIntegrity == null) {
            return result;
        }

        ArrayList<String> hostNamesList = (ArrayList<String>) propertiesForIntegrity.get("hostNamesList");
        // With no host list, or an empty one, every host is covered.
        if (hostNamesList == null || hostNamesList.size() == 0 ) {
            return true;
        }

        for (String host : hostNamesList) {
            if (host.startsWith("*.")) {

                // "*.example.com" matches "example.com" and "api.example.com". It does not match
                // "badexample.com", because a subdomain must end with "." followed by the domain.
                String domainName = host.substring("*.".length()).toLowerCase();
                url = url.toLowerCase();

                if (url.equals(domainName) || url.endsWith("." + domainName)) {
                    return true;
                }
            } else {

                // A host without a leading "*." must equal the URL exactly, ignoring case.
                if (host.equalsIgnoreCase(url)) {
                    return true;
                }
            }
        }
        return result;
    }

    //Generate unique random string
    private static String getUniqueRandomString() {

        // nextInt(9) gives 0 to 8, so the nonce is 8 to 16 characters long. A UUID has 32 hex
        // digits once its hyphens are removed, so the loop always fills the array before the UUID
        // runs out.
        int randomLength = new SecureRandom().nextInt(9);
        char[] rand = new char[randomLength + 8];

        String uuid = UUID.randomUUID().toString();
        uuid = uuid.toUpperCase();

        int index = 0;
        int uidLen = uuid.length();
        for (int i = 0; index < (randomLength + 8) && i < uidLen; i++) {
            char val = uuid.charAt(i);
            Matcher matcher = randomStringPattern.matcher("" + val);
            if (matcher.matches()) {
                rand[index++] = val;
            }
        }
        return new String(rand);
    }

    private static String getHash(byte[] message, String algorithm) {

        String hash;

        try {
            // The digest is returned as an uppercase hex string, or as null if the algorithm is
            // unavailable.
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(message);
            hash = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            hash = null;
        }
        return hash;

    }

    //Get hex string for the bytes provided
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0 to 255. For example, 0x3C gives v =
            // 60, 60 >>> 4 = 3 and 60 & 0x0F = 12, which produces "3C"; the byte -1 produces "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
