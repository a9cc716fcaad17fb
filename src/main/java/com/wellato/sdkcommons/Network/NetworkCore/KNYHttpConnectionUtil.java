/*
 * Performs one blocking HTTP or HTTPS exchange for a KNYHttpServiceParameters and writes the
 * outcome back into that same object instead of returning it. invokeHttpConnection checks for an
 * active network, then opens and configures the connection. It writes any request body through
 * writeRequestBody and reads status, headers and body through readResponseBody. Each I/O and
 * security failure is mapped to a NetworkException with its own error code. The parameters object
 * is the shared state: its request and options are read here, and its response and exception
 * fields are set for the caller to read afterwards.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;

class KNYHttpConnectionUtil {

    /**
     * Runs on the calling thread and blocks until the response is fully read or a failure occurs.
     * On success the response carries status, headers and body, and the exception is null. On
     * failure the response is still set, with status 0 and null message, headers and body, unless
     * the failure came after some of them were already read.
     */
    public static void invokeHttpConnection(Context context, KNYHttpServiceParameters serviceParameters) {

        KNYHttpRequest request = serviceParameters.getRequest();
        URL url = request.getUrl();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // With no active network the method returns early. Only the exception is set, with code
        // 2036, and the response field is left as it was, so callers must check the exception
        // before the response.
        if ((activeNetworkInfo == null) || (activeNetworkInfo.isConnected() == false)) {

            NetworkException networkException = new NetworkException(2036, "An error occurred in the network layer", "No active internet connectivity found", null);
            serviceParameters.setException(networkException);
            return;
        }

        byte[] data = null;
        Map<String, List<String>> responseHeaders = null;
        int statusCode = 0;
        String statusMsg = null;
        NetworkException error = null;
        // Declared outside the try so the finally block can disconnect it whichever path the
        // request took.
        HttpURLConnection httpConnection = null;

        try {
            httpConnection = (HttpURLConnection) url.openConnection();

            // Only HTTPS connections get the certificate option applied; plain HTTP connections
            // skip it.
            if (httpConnection instanceof HttpsURLConnection) {
                configureHttpsConnection((HttpsURLConnection) httpConnection, serviceParameters);
            }

            // The same option value is used for both the connect and the read timeout, so each of
            // these phases may take up to that many milliseconds.
            httpConnection.setConnectTimeout(serviceParameters.getConnectionTimeout());
            httpConnection.setReadTimeout(serviceParameters.getConnectionTimeout());

            String method = request.getMethod().toString();
            httpConnection.setRequestMethod(method);
            setRequestHeaders(httpConnection, request.getHeaders());

            httpConnection.setDoInput(true);

            byte[] requestBody = request.getBody();
            // A body switches the connection to output and fixes the streaming length to the body
            // size, so the length is known before sending. Without a body, no output stream is
            // ever requested.
            if (requestBody != null) {
                httpConnection.setDoOutput(true);
                httpConnection.setFixedLengthStreamingMode(requestBody.length);
            }

            // connect must come after all request properties and the streaming mode are set,
            // because HttpURLConnection rejects such settings once connected.
            httpConnection.connect();

            if (requestBody != null) {
                writeRequestBody(httpConnection, requestBody);
            }

            // Reading the response code also completes sending the request. Status, message and
            // headers are taken before the body so they are kept if reading the body fails.
            statusCode = httpConnection.getResponseCode();
            statusMsg = httpConnection.getResponseMessage();
            responseHeaders = httpConnection.getHeaderFields();
            data = readResponseBody(httpConnection);

        } catch (ConnectException e) {

            // Catch blocks are matched in order. ConnectException, UnknownHostException and
            // SocketTimeoutException are IOException subclasses, so they must come before the
            // general IOException handler to get their own codes.
            KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
            error = new NetworkException(2034,
                    "An error occurred in the network layer",
                    String.format("%s: %s", "Unable to connect to host",
                            url), e);
        } catch (UnknownHostException e) {

            KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
            error = new NetworkException(2035,
                    "An error occurred in the network layer",
                    String.format("%s: %s", "Host is not found",
                            url), e);
        } catch (ConnectTimeoutException e) {

            KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to Connection timeout");
            KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
            error = new NetworkException(2031,
                    "An error occurred in the network layer",
                    String.format("%s: %s", "Network call failed due to connection timeout",
                            "Exception while making a network connection to " + url + " With Connection timeout issue"), e);
        } catch (SocketTimeoutException e) {

            KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to socket timeout");
            KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
            error = new NetworkException(2032,
                    "An error occurred in the network layer",
                    String.format("%s: %s", "Network call failed due to socket connection timeout",
                            e.getMessage()), e);
        } catch (GeneralSecurityException e) {

            // NoSuchAlgorithmException and KeyManagementException from configureHttpsConnection
            // land here, when the TLS context cannot be created or initialised.
            KNYLoggerUtility.getSharedInstance().logError("Network Call failed while making secure connection");
            KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
            error = new NetworkException(2033,
                    "An error occurred in the network layer",
                    String.format("%s: %s", "Network call failed due to security related issues",
                            url), e);
        } catch (IOException e) {

            // Reached for any other IOException, such as a failure while writing the body or
            // reading the response stream.
            KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
            error = new NetworkException(2030,
                    "An error occurred in the network layer",
                    String.format("%s: %s", "An error occurred in the network layer",
                            "Exception while making a network connection to ") + " " + url, e);
        } finally {
            // Disconnect runs on success and after every caught failure, so the body must already
            // be copied into data by this point.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        // A response object is built even after a failure, so getResponse returns non-null once
        // this method has got past the connectivity check.
        KNYHttpResponse response = new KNYHttpResponse();
        response.setBody(data);
        response.setHeaders(responseHeaders);
        response.setStatusCode(statusCode);
        response.setStatusMsg(statusMsg);

        serviceParameters.setResponse(response);
        // The exception is written last and is null on success, which clears any value left from
        // an earlier call on the same parameters object.
        serviceParameters.setException(error);
    }

    /**
     * Writes the whole body in one call and then closes the stream, which flushes its buffer. An
     * IOException from write propagates to invokeHttpConnection's handlers, while one from close
     * is only logged.
     */
    private static void writeRequestBody(HttpURLConnection httpConnection, byte... requestBody) throws IOException {
        BufferedOutputStream bufferedOutputStream = null;

        try {
            bufferedOutputStream = new BufferedOutputStream(httpConnection.getOutputStream());
            bufferedOutputStream.write(requestBody);
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Uses addRequestProperty, so a key already present on the connection gets a further value
     * instead of being replaced. A null or empty map adds nothing.
     */
    private static void setRequestHeaders(HttpURLConnection httpConnection, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {

            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpConnection.addRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Returns the body as bytes, or null when there is no stream or the declared content length is
     * 0. For status 400 and above the error stream is read, because getInputStream throws for such
     * codes. getErrorStream may return null, which also yields a null body.
     */
    private static byte[] readResponseBody(HttpURLConnection httpConnection) throws IOException {

        byte[] data = null;
        int noOfBytes;
        BufferedInputStream bis = null;

        try {
            noOfBytes = httpConnection.getContentLength();
            InputStream stream = httpConnection.getResponseCode() >= 400 ? httpConnection.getErrorStream() : httpConnection.getInputStream();
            if (stream == null) {
                return null;
            }
            bis = new BufferedInputStream(stream);

            // With a known length, the array is sized exactly and chunks are copied in at a
            // running offset. For example, with a length of 2500, reads returning 1024, 1024 and
            // 452 bytes land at offsets 0, 1024 and 2048.
            if (noOfBytes > 0) {
                data = new byte[noOfBytes];
                int noOfBytesRead, totalBytesRead = 0;
                byte buffer[] = new byte[1024];

                while ((noOfBytesRead = bis.read(buffer)) != -1) {
                    System.arraycopy(buffer, 0, data, totalBytesRead, noOfBytesRead);
                    totalBytesRead += noOfBytesRead;
                }

            } else if (noOfBytes < 0) {

                // A length of -1 means the server declared none, as with a chunked response, so
                // the bytes are gathered in a buffer that grows as needed.
                int noOfBytesRead;
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                byte buffer[] = new byte[1024];

                while ((noOfBytesRead = bis.read(buffer)) != -1) {
                    byteOutputStream.write(buffer, 0, noOfBytesRead);
                }

                data = byteOutputStream.toByteArray();
            }

        } finally {
            // Closing the wrapper also closes the connection's input or error stream beneath it.
            // Errors on close are logged only.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                }
            }
        }

        return data;
    }

    /**
     * Only when the allowableCertificates option is "all" does this replace the connection's
     * socket factory. The new one comes from a fresh TLS context whose single trust manager is
     * KNYAllCertificatesTrustManager; otherwise the default factory stays. Key managers and the
     * random source are passed as null, so the platform defaults are used.
     */
    private static void configureHttpsConnection(HttpsURLConnection httpsURLConnection, KNYHttpServiceParameters serviceParameters) throws NoSuchAlgorithmException, KeyManagementException {

        if (serviceParameters.canTrustAllCertificates()) {

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManager trustManager[] = {new KNYAllCertificatesTrustManager()};
            sslContext.init(null, trustManager, null);
            httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }
}
