package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TemplateUtil class will parse the jsonTemplate file, replaces the parameter value
 */
public class TemplateUtil {
	
	/**
	 * Utility method will parse the jsonTemplate file, replaces the 
	 * parameter value for the correspondence key
	 * @param jsonTemplate : Template file as String, which is template of the JSON file
	 * @param inputParameters : hashmap of keys and values to replace template
	 * @return parsed jsonTemplate by replacing tags values
	 */
	public static String populateJSONTemplate(String jsonTemplate, HashMap<String, String> inputParameters) throws BinaryDataException {
		
		BinaryLogger.logInfo("Populating jsonTemplate with appropriate values");
		try{
			if(jsonTemplate == null || jsonTemplate.length() == 0)
				throw new NullPointerException("jsonTemplate cannot be null or empty");
			
			String response = jsonTemplate;
			// With no parameters, the template is returned unchanged and Velocity never runs.
			if(inputParameters != null && inputParameters.size() > 0) {
				// Velocity keeps a static singleton engine, and it is initialised on every call
				// that has parameters.
				Velocity.init();
				
				VelocityContext context = new VelocityContext();
				
				for(String parameterKey : inputParameters.keySet()){
					context.put(parameterKey, inputParameters.get(parameterKey));
				}

				StringWriter writer = new StringWriter( );
				StringReader reader = new StringReader( jsonTemplate );
				Velocity.evaluate( context, writer, "", reader );
				
				response = writer.getBuffer().toString();
			}
			BinaryLogger.logInfo("Template population done");
			return response;
			
		}catch(Exception exp){
			throw new BinaryDataException(10003, "Template Parsing error", exp, "-1");
		}
	}
	
	/**
	 *  Gets the Full URL from template configuration file
	 * @param templateConfigObject  Accepting either {JSONObject} | {Map<String,Object>} templateConfigObject  Template Configueration File
	 * @param options  Current Configuration details
	 * @return EndPointURL
	 * @throws BinaryDataException
	 */
	public static String getEndPointURL(Object templateConfigObject, HashMap<String,Object> options) throws BinaryDataException{
		// The result stays an empty string when either argument is null or the config has no
		// domain key.
		String endPointUrl = "";
		
		if(templateConfigObject != null && options != null){
			String domain = null;
			String relativePath = null;
			if(templateConfigObject instanceof java.util.Map) {
				Map<String, Object> templateConfig = (Map<String, Object>) templateConfigObject;
				if(templateConfig.containsKey("domain")) {
					domain = templateConfig.get("domain").toString();
					// Whenever domain is present, relativepath must be present too. Otherwise
					// toString on null throws here, or JSONException in the JSONObject branch.
					relativePath = templateConfig.get("relativepath").toString();
				}
			} else if(templateConfigObject instanceof JSONObject) {
				JSONObject templateConfig = (JSONObject) templateConfigObject;
				if(templateConfig.has("domain")){
					try {
						domain = templateConfig.get("domain").toString();
						relativePath = templateConfig.get("relativepath").toString();
					} catch (JSONException e) {
						throw new BinaryDataException(10003, "Template Parsing error", e, "-1");
					}
				}
			}
			if(domain != null){
				// The placeholder #middlewaredomain, in any case, is swapped for options' domain,
				// which must then be present.
				if("#middlewaredomain".equalsIgnoreCase(domain)){
					domain = options.get("domain").toString();
				}
				endPointUrl = domain + relativePath;
			}
		}
		return endPointUrl;
	}
	/**
	 * Injects an additional header X-Kony-Authorization if present in the options. 
	 * @param requestHeaders has a headers object.
	 * @param options option object.
	 * @return same headers with X-Kony-Authorization header included if token is present in options.
	 */
	public static HashMap<String,String> injectKonyAuthorization(HashMap<String,String> requestHeaders, HashMap<String,Object> options){
		// A null headers map is replaced by a new one, so callers must use the returned map.
		if(requestHeaders == null){
			requestHeaders = new HashMap<String, String>();
		}
		if(options != null){
			// The option must be a String or absent; any other type throws ClassCastException.
			String token = (String)options.get("X-Kony-Authorization");
			if(token != null && !token.isEmpty()){
				requestHeaders.put("X-Kony-Authorization",token.toString());
			}
		}
		return requestHeaders;
	}
}
