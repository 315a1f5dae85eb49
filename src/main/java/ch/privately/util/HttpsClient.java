/*
 * Runs a blocking HTTP request through a fresh DefaultHttpClient and returns the reply body as
 * UTF-8 text. get, delete and post only build the request object. execute then sets the URI and
 * JSON headers, sends the request, buffers the whole body and maps the status code: 200 returns
 * the text, 401 and 404 raise their own exceptions, and any other code raises HttpException with
 * the body. Each call takes a sequence number from a shared counter under a lock, so the log lines
 * of one request can be grouped. Failures in the URI, the transport or the body read surface as
 * NetworkException.
 */
package ch.privately.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

import ch.privately.config.BuildFlags;

public class HttpsClient {

    public static String get(final String url) throws NetworkException {
    	
        return execute(new HttpGet(), url);
        
    }

    public static String delete(final String url) throws NetworkException {
    	
        return execute(new HttpDelete(), url);
        
    }

    public static String post(final String url, final String content) throws NetworkException {

    	final HttpPost httpPost = new HttpPost();
        // The body is encoded as UTF-8 before sending, and a null content throws here before any
        // request is made.
        httpPost.setEntity(new ByteArrayEntity(content.getBytes(charset)));
        return execute(httpPost, url);
    	
    }

    private static String execute(
    		final HttpRequestBase httpRequest, 
    		final String url) throws NetworkException {
    	
    	String result = null;

    	// Request sequence number; helps to identify correct request for error analysis.
    	// Helps also to distinguish different container/service call pairs
    	final String seq;
    	// The lock keeps concurrent calls from getting the same number. For example, the third
    	// request overall logs with the prefix "#3 ".
    	synchronized(requestLock) {
    		seq = "#" + (++requestCounter) + " ";
    	}
    	
    	// Perform HTTPS Request
    	final HttpClient httpClient = new DefaultHttpClient();
    	
    	// Create and set URI 
    	try {
			httpRequest.setURI(new URI(url));
		} catch (URISyntaxException e) {
            Log.d(tag, seq + "HTTPS error in setURI(): " + e);
			e.printStackTrace();
			// A malformed URL fails here, before any connection is opened.
			throw new NetworkException(e);
		}

		// Set headers
		httpRequest.setHeader(HTTP.CONTENT_TYPE, "application/json");
		// Both headers are set for every method, including GET and DELETE, which carry no body.
		httpRequest.setHeader("Accept", "application/json");

		if (BuildFlags.DEBUG) {
			Log.d(tag, seq + "HTTPS " + httpRequest.getMethod() + ": " + httpRequest.getURI());
		}
		
		// Execute request and get response
		HttpResponse response;
		try {
			response = httpClient.execute(httpRequest);
		} catch (ClientProtocolException e) {
            Log.d(tag, seq + "HTTPS error in execute(): " + e);
			throw new NetworkException(e);
		} catch (IOException e) {
            Log.d(tag, seq + "HTTPS error in execute(): " + e);
			throw new NetworkException(e);
		}
		
		// The status is read before the body but only decides the outcome once the body is read,
		// so the error exceptions carry the body text.
		int code = response.getStatusLine().getStatusCode();
		
		if (BuildFlags.DEBUG) {
			Log.d(tag, seq + "HTTPS RESP: " + response.getStatusLine().getReasonPhrase());
			Log.d(tag, seq + "HTTPS CODE: " + code);
		}
	
		// Read response

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The whole entity is buffered, so a large reply takes matching memory. A reply without
			// a body, such as 204, reads as empty.
			if (response.getEntity() != null) {
				response.getEntity().writeTo(baos);
			}
		} catch (IOException e) {
            Log.d(tag, seq + "HTTPS error in writeTo(): " + e);
			throw new NetworkException(e);
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
	            Log.d(tag, seq + "HTTPS error in writeTo(): " + e);
	            return result;
			}
		}

		// Full response is read into memory in order to process
		try {
			// The body is decoded as UTF-8 no matter which charset the reply declares.
			result = baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			final String respContent = baos.toString();			
			if (BuildFlags.DEBUG) {
				LogUtils.logLong(tag, seq + "HTTPS response encoding error", respContent);
			}
			// The exception gets a null body and status 0, so the caller learns neither the text
			// nor the real status.
			throw new ResponseEncodingException(null);
		}
		if (BuildFlags.DEBUG) {
			LogUtils.logLong(tag, seq + "HTTPS response", result);
		}

		// This line is logged in every build, while the body itself is printed only in debug
		// builds, in at most 10 lines of 100 characters.
		Log.d(tag, seq + "HTTPS Response size: " + result.length());
		
		if (BuildFlags.DEBUG) {
			if (code != HttpStatus.SC_OK) {
				Log.d(tag, seq + "HTTPS code=" + code);
			}
		}
		
		// Only 200 counts as success. For example, 201 or 204 still throws HttpException with that
		// code and the body.
		switch (code) {
        case HttpStatus.SC_OK:
            break;
        case HttpStatus.SC_UNAUTHORIZED:
            throw new UnauthorizedException(result);
        case HttpStatus.SC_NOT_FOUND:
            throw new NotFoundException(result);
        default:
            throw new HttpException(code, result);
		}
		
		return result;
	}

    private final static Charset charset = Charset.forName("UTF-8");
    private static final String tag = "HttpsRequest";
	/**
	 * Shared by all calls and changed only while holding requestLock.
	 */
	private static int requestCounter = 0;
	private static Object requestLock = new Object();
}
