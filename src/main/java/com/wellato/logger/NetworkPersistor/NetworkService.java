package com.wellato.logger.NetworkPersistor;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class has the implementation for NetworkService. Implementation for the Network Handler
 * @see iNetworkService
 *
 */

public class NetworkService implements iNetworkService
{
    private static NetworkService instance = null;
	public static RequestQueue requestQueue = null;

	/**
	* Constructor.
	* Does nothing as of now.
	*/
    private NetworkService(){}

    /**
	 * Always returns the same instance of the NetworkService
	 * In case the instance is null, initialize an RequestQueue using the appcontext
	 * @return NetworkService - instance of the class 
	 */
    public static synchronized NetworkService getInstance()
    {
		// This returns null while no application context is set, so callers must check. The
		// request queue and the instance are created together, only once.
		if (instance == null && LoggerGlobals.getAppContext() != null) 
		{
		  requestQueue = Volley.newRequestQueue(LoggerGlobals.getAppContext());
		  instance = new NetworkService();
		}
        return instance;
    }

    /**
     * The object that would be the actual request
     * @param payload - payload to send as an HTTP request
     * @param callBack - callback which gets invoked with a success or a failure
     * @return 
     */
    private LogNetworkRequest prepareRequestObject(final String payload, final CallBack callBack)
    {
		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoggerUtils.log(LoggerGlobals.getAppID(),LogLevel.INFO, "Network Logger: Request sent Successfully");
				callBack.networkCallback(true,null);
			}
		};
		 
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoggerUtils.log(LoggerGlobals.getAppID(),LogLevel.ERROR, "Network Logger: Response failure : " + error);
			    String json = null;
			    NetworkResponse response = error.networkResponse;
			    // The body is decoded only for server errors that carry a response. The charset
			    // comes from the response headers, defaulting to UTF-8.
			    if(error instanceof ServerError && response != null){
			        try {
			            json = new String(response.data,HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			        } catch (UnsupportedEncodingException e1) {
			            e1.printStackTrace();
			        }
			    }
					// The payload is handed back on every failure so the caller can keep or resend
					// it. On success the payload argument is null.
					callBack.networkCallback(false,payload);
			}
		};
			
		// The URL is read when the request is built, so setURL affects only requests built after
		// the call.
		LogNetworkRequest request = new LogNetworkRequest(Request.Method.POST, NetworkPersistorUtil.getURL(), successListener, errorListener){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String,String> params = new HashMap<String, String>();
					// The claims token is read each time Volley asks for headers, not when the
					// request is built.
					params.put("X-Kony-Authorization",NetworkPersistorUtil.getClaimsToken());
					return params;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
					byte[] body = null;
					try{
							// A null payload gives a null body.
							if(payload != null){
							body = payload.getBytes("utf-8");
							}
					}catch(UnsupportedEncodingException uee){
							VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
											payload, "utf-8");
					}
					return body;
			}
			@Override
			public String getBodyContentType() {
					return "text/plain";
			}
		};
		return request;
    }

    /**
	* Implementation of send functionality
	* @param payload - The payload to be sent
	* @param callBack - The success(or) failure to be reported back.
	* @return void
	* @see iNetworkService
	*/
    @Override
    public void send(String payload, CallBack callBack)
    {
        LogNetworkRequest request = prepareRequestObject(payload, callBack);
		// This needs getInstance to have succeeded first, because requestQueue stays null until
		// then. Sending is asynchronous and the callback runs later, when Volley delivers the
		// result.
		requestQueue.add(request);
    }

    /**
     * Reports whether a request succeeded; on failure the payload is handed back.
     */
    public interface CallBack {
        void networkCallback(Boolean success, String payload);
    }

}
