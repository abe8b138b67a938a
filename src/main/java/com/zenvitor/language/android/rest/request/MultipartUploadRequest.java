/*
 * Uploads one file as a multipart/form-data POST to the chat URL and parses the reply stream into
 * a UrlDataResponse. writeBody drives the upload. It calls buildFileBody, which buffers the whole
 * body in memory: the file part, then the form fields from getBundleParameters, then the closing
 * delimiter. Because of this, the exact Content-Length is set before any byte is sent. The
 * boundary is fixed per instance and shared by the headers, the body and getContentType. The
 * progress callback is told once, with (-1, -1), after the write attempt.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.http.BasicNameValue;
import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.response.UrlDataResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

public class MultipartUploadRequest extends BaseStreamRequest {

    private final File           file;
    private final String         clientType;
    private final ProgressCallback progressListener;
    /**
     * Built once per instance from the current time in milliseconds, e.g. "*****123456789*****".
     * Every delimiter in the body must use the same value as the Content-Type header, which is why
     * it is kept in a field.
     */
    private final String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";

    public MultipartUploadRequest(AppContext ctx, File file, ProgressCallback progressListener) {
        super(ctx);
        this.file = file;
        // The client (chat) token is read once here and later sent as the "ct" form field.
        this.clientType = ((AppContext) getHPContext()).getClientToken();
        this.progressListener = progressListener;
    }

    @Override
    public List<NameValue> getParameters() {
        List<NameValue> params = new ArrayList<>();
        // This does not go into the multipart body, which takes its fields from
        // getBundleParameters() instead.
        params.add(new BasicNameValue("method", "uploadUserData"));
        return params;
    }

    @Override
    public List<NameValue> getHeaders() {
        List<NameValue> headers = new ArrayList<>();
        addParameter(headers, "Connection", "Keep-Alive");
        addParameter(headers, "User-Agent", "Android Multipart HTTP Client 1.0");
        // Carries the boundary without quotes; getContentType() below wraps the same boundary in
        // quotes.
        addParameter(headers, "Content-Type", String.format("multipart/form-data; boundary=%s", boundary));
        return headers;
    }

    public List<NameValue> getBundleParameters(){
        // Each entry becomes its own form-data part after the file part: "ct" first, then whatever
        // addBundleID adds.
        List<NameValue> params = new ArrayList<NameValue>();
        addParameter(params, "ct", clientType);
        addBundleID(params);
        return params;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ((AppContext) getHPContext()).getEndpointConfig().getChatUrl();
    }

    //region Parse Responses
    protected UrlDataResponse parseResponse(int status, Map<String, List<String>> headers, InputStream response) throws IOException, JSONException {
        return UrlDataResponse.parse(status, headers, readToArray(response));
    }

    @Override
    protected Object createResponse(int status, Map headers, InputStream response) throws IOException, JSONException {
        return parseResponse(status, headers, response);
    }

    //endregion

    // Builds the multipart body: the file part followed by the bundle form fields.
    private ByteArrayOutputStream buildFileBody(){
        // Stays null when the file is null or does not exist, and writeBody then sends no body. On
        // an exception the error is logged and null is returned, so no partial body is sent.
        ByteArrayOutputStream bos = null;
        if (file != null && file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                StringBuilder sbHeader = new StringBuilder();

                // Part header, e.g. for "photo.jpg": "--<boundary>", then Content-Disposition with
                // name "uploaded_file" and filename "photo.jpg", then "Content-Type: image/jpg",
                // then the transfer-encoding line and a blank line that ends the header.
                sbHeader.append(String.format("%s%s%s", "--",boundary, "\r\n"));
                sbHeader.append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"%s" , "uploaded_file", this.file.getName(), "\r\n"));
                // The subtype is the file extension as it stands; a name with no extension yields
                // "image/".
                sbHeader.append(String.format("Content-Type: image/%s%s" , FilenameUtils.getExtension(this.file.getName()), "\r\n"));
                sbHeader.append(String.format("Content-Transfer-Encoding: binary%s%s" , "\r\n","\r\n"));
                bos.write(StringUtils.getBytesUtf8(sbHeader.toString()));

                int maxBufferSize = 1024 * 1024;
                // The chunk size follows available(), capped at 1 MiB, and the buffer is sized
                // from the first value. For a 2.5 MiB file there are reads of 1,048,576, 1,048,576
                // and 524,288 bytes. Then available() is 0, so the next read asks for 0 bytes,
                // returns 0 and ends the loop. An empty file ends it at once.
                int bufferSize =  Math.min(fileInputStream.available(), maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                for (int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                     bytesRead > 0; bytesRead = fileInputStream.read(buffer, 0, bufferSize)) {
                    bos.write(buffer, 0, bytesRead);
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                }

                bos.write(StringUtils.getBytesUtf8("\r\n"));

                StringBuilder sbParams = new StringBuilder();

                List<NameValue> params = getBundleParameters();
                // Each field part is "--<boundary>", its Content-Disposition line, a blank line,
                // the value and a line break.
                if (params != null && params.size() > 0) {
                    for (NameValue param : params) {
                        sbParams.append(String.format("%s%s%s", "--", boundary, "\r\n"));
                        sbParams.append(String.format("Content-Disposition: form-data; name=\"%s\"%s%s", param.getName(), "\r\n", "\r\n"));
                        sbParams.append(param.getValue());
                        sbParams.append("\r\n");
                    }
                }

                // A closing delimiter is written after the last field.
                sbParams.append(String.format("%s%s%s%s", "--",boundary, "--", "\r\n"));
                bos.write(StringUtils.getBytesUtf8(sbParams.toString()));

            } catch (Exception e) {
                AppLogger.logThrowable(e);
                bos = null;
            } finally {
                // Any failure while closing is ignored, so it cannot discard a body that was
                // already built.
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }

            }
        }
        return bos;
    }

    @Override
    protected void writeBody(HttpURLConnection conn) {
        ByteArrayOutputStream bos = buildFileBody();
        if (bos != null) {
            // Known exactly because the whole body was built in memory first.
            conn.addRequestProperty("Content-Length", String.valueOf(bos.size()));
            DataOutputStream stream = null;
            try {
                stream = new DataOutputStream(conn.getOutputStream());
                // A failure here is only logged and the caller is not told; the flush and close
                // below are still attempted.
                bos.writeTo(stream);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            } finally {
                try {
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        // Reached on every path, including when no body was built; (-1, -1) is the only progress
        // value reported.
        notifyProgress(-1, -1);
    }

    private void notifyProgress(int read, int total) {
        if (progressListener != null)
            progressListener.onProgress(read, total);
    }
    @Override
    protected String getContentType() {
        return String.format("multipart/form-data; boundary=\"%s\"", boundary);
    }
}
