package com.prirovel.mobile.verification;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * Base for services that talk HTTP. It builds the request, logs it, sends it, and retries only on
 * connectivity failures. The context is needed only to query connectivity before a retry.
 */
abstract class BaseHttpService {
  private static final String TAG = "j";
  // The logger to use for this class
  Logger logger;
  // The context used for accessing system services
  Context context;

  BaseHttpService(Context context, Logger logger) {
    this.context = context;
    this.logger = logger;
  }

  /**
   * Executes an a http request
   *
   * @param httpMethod The http method to use. Must be either 'GET' or 'POST'.
   * @param url        The url to request
   * @param queryParams Map of request parameters
   * @param headers    Map of HTTP headers to add to request
   * @param retryCount The number of retries already made
   * @return The API response
   * @throws MessageException     Thrown if the url is invalid
   * @throws ProtocolException2   Thrown if the retries are used up or the retry wait is interrupted
   * @throws NetworkException     Thrown if there is an SSL or protocol configuration error
   * @throws GenericVerificationException Thrown if the error response can't be read
   */
  final HttpResponse execute(String httpMethod, String url,
      HashMap<String, String> queryParams, HashMap<String, String> headers, int retryCount)
      throws MessageException, ProtocolException2,
      NetworkException, GenericVerificationException {

    HttpResponse response;

    // Each pass is one attempt. The loop ends by returning a response or throwing. Only the
    // connectivity branches below set attemptRetry and come back here.
    while (true) {
      {
        // This block only logs the request. Any failure in it, such as a null key the TreeMap
        // rejects, is logged and the send still goes ahead.
        try {
          JSONObject request = new JSONObject();
          request.put("http_type", httpMethod);
          request.put("http_url", url);

          //Attach params
          if (queryParams != null) {
            // Copying into a TreeMap sorts the params by key, so the log shows them in a stable
            // order.
            Map<String, String> paramsMap = new TreeMap<>(queryParams);
            JSONObject paramsObject = new JSONObject(paramsMap);
            request.put("http_params", paramsObject);
          } else {
            request.put("http_params", new JSONObject());
          }

          //Attach headers
          if (headers != null) {
            JSONObject paramsObject = new JSONObject(headers);
            request.put("http_headers", paramsObject);
          } else {
            request.put("http_headers", new JSONObject());
          }

          String log = request.toString(1);

          // The log is split into 4096-character pieces. Example: 9000 characters give pieces of
          // 4096, 4096 and 808.
          int chunkSize = 4*1024;
          int bytesWritten = 0;

          // Log the request in chunks
          while (bytesWritten <= log.length() / chunkSize) {
            int endStringIndex = chunkSize * (bytesWritten + 1);
            if (endStringIndex > log.length()) {
              logger.debug(TAG, log.substring(chunkSize * bytesWritten));
            } else {
              logger.debug(TAG, log.substring(chunkSize * bytesWritten, chunkSize * (bytesWritten + 1)));
            }
            bytesWritten++;
          }

        } catch (Exception ex) {
          logger.error(TAG, "", ex);
        }
      }


      boolean attemptRetry;
      URL queryUrl;
      HttpURLConnection urlConnection = null;

      try {
        // Build URL with the query string
        queryUrl = buildUrl(url, httpMethod, queryParams);

        // This replaces the process-wide default factory on every attempt. It must run before
        // openConnection, because an HTTPS connection takes the default factory when it is
        // created.
        HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());

        urlConnection = (HttpURLConnection) queryUrl.openConnection();

        // Connect timeout 5 seconds, read timeout 10 seconds
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(10000);

        urlConnection.setDoInput(true);

        // A 3xx status is handed back to the caller as is, with no redirect followed.
        urlConnection.setInstanceFollowRedirects(false);

        // Apply headers, including those passed in
        applyHeaders(urlConnection, headers);

        //The request is a POST
        if (httpMethod.equalsIgnoreCase("POST")) {
          urlConnection.setRequestMethod("POST");
          urlConnection.setDoOutput(true);

          // POST params go only into the body; buildUrl adds query params only for GET. Null keys
          // or values are left out of the body.
          if (queryParams != null) {
            // Write the POST body using an output stream
            String encodedParams = encodeParams(queryParams);
            // Use the number of bytes for the content length header
            int length = encodedParams.getBytes("UTF-8").length;
            // Set the content length header
            urlConnection.setRequestProperty("Content-Length", String.valueOf(length));
            // Enable fixed length streaming of same size so content is not buffered
            urlConnection.setFixedLengthStreamingMode(length);
            // Get the output stream and write the post body parameters
            OutputStream os = urlConnection.getOutputStream();
            // The writer must be closed before getInputStream, so the whole body is sent first.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodedParams);
            // Flush the stream
            writer.flush();
            // Close the writer
            writer.close();
            // Close the output stream
            os.close();
          }
        }

        // Get the input stream to read the response
        InputStream in = urlConnection.getInputStream();
        // Get the http status code from the response
        int responseCode = urlConnection.getResponseCode();
        // Get the response message
        String responseMessage = urlConnection.getResponseMessage();
        // Read the response input stream into a string
        String jsonResponseData = readStream(in);
        // Create the successful http response
        response = new HttpResponse(responseCode, jsonResponseData, responseMessage);

        logger.debug(TAG,
            String.format("Successful HTTP %s issued to %s", httpMethod, queryUrl.toString()));
        logger.debug(TAG,response.httpEntityString);

        attemptRetry = false;
      } catch (MalformedURLException | URISyntaxException e) {
        logger.error(TAG, String.format("Error with url %s.", url), e);
        throw new MessageException(url);
      } catch (SocketException | SocketTimeoutException | UnknownHostException e) {
        logger.debug(TAG, "A connectivity issue occurred.", e);
        logger.debug(TAG, e.getLocalizedMessage());
        response = null;
        attemptRetry = true;
      } catch (SSLException | ProtocolException | GeneralSecurityException e) {
        logger.error(TAG, "SDK configuration error", e);
        throw new NetworkException();
      }
      //Catch any other IOException not handled above, such as an error status from the server
      catch (IOException e) {
        if (urlConnection != null) {
          try {
            logger.debug(TAG,
                "There was an issue with the connection or the server returned an error.", e);

            // Read the status code for the error
            int responseCode = urlConnection.getResponseCode();
            // Read the response text for the error
            String responseMessage = urlConnection.getResponseMessage();

            // Read the error body
            String jsonResponseData = readErrorStream(urlConnection);

            // Create response object
            response = new HttpResponse(responseCode, jsonResponseData, responseMessage);

            attemptRetry = false;
          } catch (IOException e2) {
            logger.error(TAG, "Unexpected IOException while getting error message.", e2);
            throw new GenericVerificationException();
          }
        } else {
          // Reached when the failure came before openConnection returned. It is treated like a
          // connectivity failure and retried.
          logger.error(TAG, "Unexpected IOException with no connection established.", e);
          response = null;
          attemptRetry = true;
        }
      } finally {
        // This runs after the body has been read into a string, so the returned response does not
        // depend on the connection.
        if (urlConnection != null) {
          // Only try to disconnect if connection established
          urlConnection.disconnect();
        }
      }

      if (!attemptRetry) {
        return response;
      } else {
        final int maxRetryCount = 3;
        // retryCount starts at 0 from the public overload. That allows 4 attempts in all, with a
        // 2-second wait before each of the 3 retries, on top of the 5 s connect and 10 s read
        // timeouts of each attempt.
        if (retryCount >= maxRetryCount) {
          throw new ProtocolException2();
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // isConnected is only logged; a retry happens whether or not a network is active.
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

        logger.debug(TAG, String.format("WebService call unsuccessful.  isConnected = %s, retryCount = %s.", isConnected, retryCount));

        try {
          int waitTimeBeforeRetryMs = 2000;
          Thread.sleep(waitTimeBeforeRetryMs);

          retryCount++;
        } catch (InterruptedException interruptedException) {
          logger.error(TAG, "Wait thread for retry was interrupted! Can't complete retry logic");
          String.format("Thread was interrupted during attempt to resolve hostname = %s", url);
          throw new ProtocolException2();
        }
      }
    }
  }

  /**
   * Executes an a http request
   *
   * @param httpMethod The http method to use. Must be either 'GET' or 'POST'.
   * @param url        The url to request
   * @param queryParams Request parameters map
   * @return The API response
   * @throws MessageException     Thrown if the url is invalid
   * @throws ProtocolException2   Thrown if the retries are used up or the retry wait is interrupted
   * @throws NetworkException     Thrown if there is an SSL or protocol configuration error
   * @throws GenericVerificationException Thrown if the error response can't be read
   */
  protected final HttpResponse execute(String httpMethod, String url,
      HashMap<String, String> queryParams)
      throws MessageException, ProtocolException2, NetworkException,
      GenericVerificationException {
    // Starts with no extra headers and a retry count of 0.
    return execute(httpMethod, url, queryParams, null, 0);
  }


  /**
   * Builds the full URL from the base url with query parameters appended for use in a GET request
   *
   * @param url The base URL without query parameters
   * @param requestType The http method
   * @param queryParams The query parameters
   * @return The full URL with query parameters
   * @throws URISyntaxException           If the URL and query parameters do not form a valid URI
   * @throws MalformedURLException        If the URL and query parameters do not form a valid URI
   * @throws UnsupportedEncodingException If the URL and query parameters do not form a valid URI
   */
  private static URL buildUrl(String url, String requestType, HashMap<String, String> queryParams)
      throws URISyntaxException, MalformedURLException, UnsupportedEncodingException {
    // Create codebase URI
    URI codeBaseUri = new URI(url);

    // Only GET with a non-empty map changes the URL; any other method uses the URL as given.
    if (requestType.equalsIgnoreCase("GET") && queryParams != null && !queryParams.isEmpty()) {

      // Build the final query string with all of the request parameters by appending them to those
      // already present in the code base URI
      StringBuilder allParamsBuilder = new StringBuilder(
          codeBaseUri.getRawQuery() == null ? "" : codeBaseUri.getRawQuery());
      // Loop over parameters
      for (Map.Entry<String, String> param : queryParams.entrySet()) {
        // Check if we already have a param, and if so add an ampersand
        if (allParamsBuilder.length() > 0) {
          allParamsBuilder.append("&");
        }
        // Append the next param
        allParamsBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
        allParamsBuilder.append("=");
        allParamsBuilder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
      }

      // Build a new URI using the old scheme and authority, as well as the new query string
      String rawFragment = codeBaseUri.getRawFragment();
      codeBaseUri = new URI(new URI(codeBaseUri.getScheme(), codeBaseUri.getAuthority(),
          codeBaseUri.getPath(), null, null).toString() + "?" + allParamsBuilder.toString()
          + (rawFragment == null ? "" : "#" + rawFragment));
    }

    // Create the URL from the URI
    return codeBaseUri.toURL();
  }

  /**
   * Sets the request headers including those passed in by the calling method
   *
   * @param connection The connection to set the headers on
   * @param headers The headers
   */
  private static void applyHeaders(HttpURLConnection connection, HashMap<String, String> headers) {
    // A null map adds no headers. Setting a header that already exists replaces its value.
    if (headers != null) {
      // Loop over the headers
      for (Map.Entry<String, String> header : headers.entrySet()) {
        // Add each header
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
    }
  }

  /**
   * Encodes parameters into a string for a POST body.
   *
   * @param params The params to encode
   * @return The encoded params
   * @throws UnsupportedEncodingException If there is an error encoding the params
   */
  private static String encodeParams(HashMap<String, String> params)
      throws UnsupportedEncodingException {
    // Entries with a null key or value are skipped. An empty or all-null map gives "". Example:
    // {a: "1", b: null, c: "2 3"} gives "a=1&c=2+3" in HashMap order.
    boolean zeroParams = true;
    StringBuilder paramsBuilder = new StringBuilder();
    // Loop over the parameters
    for (Map.Entry<String, String> param : params.entrySet()) {
      // Validate the current param
      if (param.getKey() == null || param.getValue() == null) {
        continue;
      }
      // Check if we already have a param, and if not, don't add an ampersand
      if (zeroParams) {
        zeroParams = false;
      } else {
        // If we already have at least one param, add an ampersand
        paramsBuilder.append("&");
      }
      // Append the next param
      paramsBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
      paramsBuilder.append("=");
      paramsBuilder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
    }
    // Return the encoded parameters
    return paramsBuilder.toString();
  }

  /**
   * Reads the response stream into a string
   *
   * @param in The input stream to read the response from
   * @return The response data as a string
   * @throws IOException If there is a problem reading the stream
   */
  private static String readStream(InputStream in) throws IOException {
    // readLine drops line breaks, so "a\nb" comes back as "ab". A read failure partway through
    // throws the IOException rather than returning partial data.
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    String jsonResponseData = "";
    try {
      StringBuilder responseBuilder = new StringBuilder();
      String responseLine;
      while ((responseLine = reader.readLine()) != null) {
        responseBuilder.append(responseLine);
      }
      jsonResponseData = responseBuilder.toString();
    } finally {
      reader.close();
    }
    return jsonResponseData;
  }

  /**
   * Reads the error stream for the given connection
   *
   * @param connection The connection to read the error stream for
   * @return The error data
   */
  private String readErrorStream(HttpURLConnection connection) {
    // Returns "" when there is no error body or it cannot be read, and never null.
    String errorStreamString = "";
    // Get the error stream
    InputStream errorStream = connection.getErrorStream();
    if (errorStream != null) {
      try {
        // Read the error stream and set the response message
        errorStreamString = readStream(errorStream);
      } catch (IOException e) {
        // Couldn't read the error stream, so an empty string is returned
        logger.debug(TAG, "Unable to get error stream.", e);
      }
    }
    return errorStreamString;
  }

  /**
   * A null input returns null. len must not be negative. Example: truncate("abcdef", 4) gives
   * "abcd"; a string of length len or less is returned unchanged.
   */
  protected static String truncate(String s, int len) {
    if (s == null) {
      return s;
    }

    if (s.length() > len) {
      return s.substring(0, len);
    } else {
      return s;
    }
  }
}
