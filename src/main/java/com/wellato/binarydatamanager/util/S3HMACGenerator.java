/*
 * Computes an AWS Signature Version 4 for one request in getRequestHeaders. It hashes the payload
 * and builds the canonical request from the method, the bucket/object path and the sorted signed
 * headers, then hashes that into the string to sign. It derives the key by chaining HMAC-SHA256
 * over date, region and service, and signs. The constructor fixes the inputs, and the static
 * helpers turn a configuration map or JSON text into the flat auth parameter map it needs. Each
 * call to getRequestHeaders stamps the current time, so two calls give different headers.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the AWS Signature Version 4 headers (Authorization, X-Amz-Date, X-Amz-Content-Sha256 and,
 * for uploads, Content-Type) of a request to an S3 bucket object, from the auth parameters
 * (accessKeyID, secretAccessKey, regionName, serviceName, bucketName, objectName), the request
 * details (method and Host, as text "{method=GET, Host=h, ...}") and the payload.
 */
public class S3HMACGenerator {

	public enum OperationType {
		DOWNLOAD, UPLOAD
	}

	private final HashMap<String, String> authParameters;
	private final HashMap<String, String> requestDetails = new HashMap<String, String>();
	private final byte[] payload;
	private final OperationType operationType;

	public S3HMACGenerator(HashMap<String, String> authParameters, String requestDetails, byte[] payload,
			OperationType operationType) {
		this.authParameters = authParameters;
		// A null payload is hashed as the empty buffer, so the content hash header is still set.
		this.payload = payload == null ? BinaryDataManagerConstants.EMPTY_BUFFER : payload;
		this.operationType = operationType;
		// Parses the text form of a map: the outer braces are stripped and entries are split on
		// comma-space. So {method=PUT, Host=h} gives method→PUT and Host→h, and an entry with no
		// '=' or with '=' first is skipped.
		String details = requestDetails.trim().replaceAll("^\\{|\\}$", "");
		for (String entry : details.split(", ")) {
			int separator = entry.indexOf('=');
			if (separator > 0) {
				this.requestDetails.put(entry.substring(0, separator), entry.substring(separator + 1));
			}
		}
	}

	/**
	 * Reads the AuthParameters entry (a Map or a JSONObject) of the given configuration.
	 */
	public static HashMap<String, String> getAuthParameters(Map config) {
		Object value = config.get(BinaryDataManagerConstants.AUTH_PARAMETERS);
		// A JSONObject is used as is and a Map is wrapped; anything else, null included, yields an
		// empty parameter map.
		JSONObject parameters = value instanceof JSONObject ? (JSONObject) value
				: new JSONObject(value instanceof Map ? (Map) value : new HashMap());
		return toMap(parameters);
	}

	public static HashMap<String, String> getPopulatedAuthParametersForDownload(String authParameters)
			throws BinaryDataException {
		try {
			return toMap(new JSONObject(authParameters));
		} catch (JSONException e) {
			throw new BinaryDataException(5009, "Unable to covert to JSON Object", e, null);
		}
	}

	private static HashMap<String, String> toMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		// optString turns every value into text, so numbers come back in their string form.
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}

	public HashMap<String, String> getRequestHeaders() throws BinaryDataException {
		Date now = new Date();
		// Both stamps come from one Date, so the timestamp and the scope date cannot fall on
		// different days.
		String amzDate = utcFormat(BinaryDataManagerConstants.TIMESTAMP_FORMAT, now);
		String dateStamp = utcFormat(BinaryDataManagerConstants.DATE_FORMAT, now);
		String region = authParameters.get(BinaryDataManagerConstants.REGION_NAME);
		String service = authParameters.get(BinaryDataManagerConstants.SERVICE_NAME);
		String method = requestDetails.get(BinaryDataManagerConstants.HTTP_METHOD);
		// The string "null" counts as a missing method, because a null map value prints as null in
		// the map text the constructor parses. The method then defaults to PUT for uploads and GET
		// for downloads.
		if (method == null || method.equals("null")) {
			method = operationType == OperationType.UPLOAD ? "PUT" : "GET";
		}
		try {
			String payloadHash = hex(MessageDigest.getInstance(BinaryDataManagerConstants.SHA_256).digest(payload));
			// The TreeMap keeps the signed headers sorted by name, and both the canonical header
			// block and the signed-header list are built from that one order.
			TreeMap<String, String> signedHeaders = new TreeMap<String, String>();
			signedHeaders.put(BinaryDataManagerConstants.AWS_HOST_HEADER, requestDetails.get(BinaryDataManagerConstants.HOST));
			signedHeaders.put(BinaryDataManagerConstants.AWS_ENCODED_CONTENT_HEADER, payloadHash);
			signedHeaders.put(BinaryDataManagerConstants.AWS_X_AMAZON_DATE_HEADER, amzDate);
			if (operationType == OperationType.UPLOAD) {
				signedHeaders.put(BinaryDataManagerConstants.AWS_UPLOAD_CONTENT_TYPE_HEADER, BinaryDataManagerConstants.BINARY_OCTET_STREAM);
			}
			StringBuilder canonicalHeaders = new StringBuilder();
			for (Map.Entry<String, String> header : signedHeaders.entrySet()) {
				canonicalHeaders.append(header.getKey()).append(':').append(header.getValue().trim()).append('\n');
			}
			String signedHeaderNames = String.join(";", signedHeaders.keySet());
			String canonicalUri = "/" + authParameters.get(BinaryDataManagerConstants.BUCKET_NAME) + "/"
					+ authParameters.get(BinaryDataManagerConstants.OBJECT_NAME);
			// The empty line after the URI is the empty query string. canonicalHeaders already
			// ends each header with a newline, so one more newline separates it from the header
			// names.
			String canonicalRequest = method + "\n" + canonicalUri + "\n\n" + canonicalHeaders + "\n" + signedHeaderNames + "\n" + payloadHash;
			String scope = dateStamp + "/" + region + "/" + service + "/" + BinaryDataManagerConstants.AWS4REQUEST;
			String stringToSign = BinaryDataManagerConstants.HMACALGORITHM + "\n" + amzDate + "\n" + scope + "\n"
					+ hex(MessageDigest.getInstance(BinaryDataManagerConstants.SHA_256).digest(canonicalRequest.getBytes(BinaryDataManagerConstants.UTF_8)));

			byte[] key = ("AWS4" + authParameters.get(BinaryDataManagerConstants.SECRET_ACCESS_KEY)).getBytes(BinaryDataManagerConstants.UTF_8);
			// The HMACs are chained: the key starts as AWS4 plus the secret, and each part keys
			// the next. The last step, over stringToSign, leaves the signature itself in key.
			for (String part : new String[] { dateStamp, region, service, BinaryDataManagerConstants.AWS4REQUEST, stringToSign }) {
				key = hmac(key, part);
			}
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put(BinaryDataManagerConstants.AUTHORIZATION_HEADER, String.format("%s %s=%s/%s, %s=%s, %s=%s",
					BinaryDataManagerConstants.HMACALGORITHM, BinaryDataManagerConstants.CREDENTIAL,
					authParameters.get(BinaryDataManagerConstants.ACCESS_KEYID), scope, BinaryDataManagerConstants.SIGNED_HEADERS,
					signedHeaderNames, BinaryDataManagerConstants.SIGNATURE, hex(key)));
			headers.put(BinaryDataManagerConstants.X_AMAZON_DATE, amzDate);
			headers.put(BinaryDataManagerConstants.X_AMZ_CONTENT_SHA256, payloadHash);
			if (operationType == OperationType.UPLOAD) {
				// The same Content-Type that was signed is returned, so the header sent matches
				// the signature.
				headers.put(BinaryDataManagerConstants.CONTENT_TYPE, BinaryDataManagerConstants.BINARY_OCTET_STREAM);
			}
			return headers;
		} catch (UnsupportedEncodingException e) {
			throw new BinaryDataException(5007, "Unsupported Encoding", e, null);
		} catch (NoSuchAlgorithmException e) {
			throw new BinaryDataException(5008, "No Such Algorithm Found", e, null);
		} catch (GeneralSecurityException e) {
			throw new BinaryDataException(5010, "Error in Applying HmacSHA-256 Algorithm on data", e, null);
		}
	}

	private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException, UnsupportedEncodingException {
		Mac mac = Mac.getInstance(BinaryDataManagerConstants.HMAC_ALGO_SHA256);
		mac.init(new SecretKeySpec(key, BinaryDataManagerConstants.HMAC_ALGO_SHA256));
		return mac.doFinal(data.getBytes(BinaryDataManagerConstants.UTF_8));
	}

	/**
	 * Writes two lowercase hex digits per byte; Formatter treats a negative byte as unsigned, so
	 * -1 becomes ff.
	 */
	private static String hex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}

	private static String utcFormat(String pattern, Date date) {
		// Creates a new formatter on each call, since SimpleDateFormat is not thread-safe, and
		// fixes it to UTC whatever the device zone.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
