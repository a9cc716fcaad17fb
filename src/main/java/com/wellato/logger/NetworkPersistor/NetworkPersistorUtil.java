package com.wellato.logger.NetworkPersistor;

/**
 * This is a utility class for the NetworkPersistor classes. It holds the default values
 * and constants for all the NetworkPersistor classes. It has getters and setters for
 * the logger configuration.
 * 
 */
public final class NetworkPersistorUtil 
{

	/**
	 * These values are static and read when each request is built or sent. A change applies to
	 * later requests without rebuilding NetworkService.
	 */
	private static String url;
	/**
	 * The default cap is 110 queued payloads. Archiver uses it until setMaxBufferSize is called.
	 */
	private static long maxBufferSize = 10 + 100;
	private static String claimsToken;

	private NetworkPersistorUtil(){
		// do nothing
	}
    /**
     * Sets the URL for the KonyLoggerContext
     * @param urlRecieved    The URL to be used.
     * @return void
     */
    public static void setURL(String urlRecieved) {
    	url = urlRecieved;
    }

    /**
     * Sets the max buffer size for the KonyLoggerContext
     * @param size    The buffer size to be used.
     * @return void
     */
    public static void setMaxBufferSize(long size){
       	maxBufferSize = size;
    }

    /**
     * Sets the claims token for the KonyLoggerContext
     * @param _cliamsToken    The claims token to be used.
     * @return void
     */
    public static void setClaimsToken(String _cliamsToken){
    	claimsToken = _cliamsToken;
    }

    /**
     * Gets the URL for the KonyLoggerContext
     * @return String    The URL set to the logger.
     */
	public static String getURL() {
		return url;
	}

	/**
     * Gets the buffer size for the KonyLoggerContext
     * @return long    The buffer size of the logger.
     */
	public static long getMaxBufferSize(){
		return maxBufferSize;
	}

	/**
     * Gets the claims token for the KonyLoggerContext
     * @return String    The claims token of the logger.
     */
	public static String getClaimsToken(){
		return claimsToken;
	}

}
