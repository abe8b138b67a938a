/*
 * Streams a list of files to a caller-given URL as a multipart/form-data POST with a body of fixed
 * length. The header setters append to a private list that getHeaders returns unchanged, and the
 * constructor puts the multipart Content-Type first in it. writeBody builds one FilePart per file
 * to total the length, fixes the streaming length, writes each part and the closing boundary, then
 * signals the progress callback. The reply stream is read fully into a UrlDataResponse.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.android.common.http.BasicNameValue;
import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.response.UrlDataResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

public class MultipartUploadRequest2 extends BaseStreamRequest {

	/**
	 * getHeaders returns this list itself. The header order is the constructor's Content-Type,
	 * then the setter calls in the order they were made.
	 */
	private List<NameValue> headers = new ArrayList<NameValue>();
	private final String boundary;
	private List<NameValue> parameters = new ArrayList<>();
	private String url;
	private final List<File> files;
	private final ProgressCallback progressListener;

	private String container;
	private String mediaType;
	private int fileType;
	private String fileName;


	public MultipartUploadRequest2(ProfileSession profileSession, String fileName, String uploadUrl, List<File> files, String contentType,
								  String mediaType, ProgressCallback progressListener) {
		super(profileSession.getAppContext());
		url = uploadUrl;
		// The same boundary has to appear in the Content-Type header, in each part's opening line
		// and in the closing line.
		boundary = "unique-consistent-string";
		this.files = files;
		this.progressListener = progressListener;
		this.container = contentType;
		this.mediaType = mediaType;
		// This value fills each part's filename attribute. partHeader replaces it with a file's
		// own name when that file's second dot-separated segment is "jpg" or "mp4", and the new
		// value then carries over to the later parts.
		this.fileName = fileName;
		addParameter(headers, "Content-Type", String.format("multipart/form-data; boundary=\"%s\"", boundary));
	}

	public MultipartUploadRequest2 setApiType(int val){
		return addIntHeader("ApiType",val);
	}

	public MultipartUploadRequest2 setAuthorization(String val){
		return addHeader("Authorization",val);
	}

	public MultipartUploadRequest2 setSessionToken(String val){
		return addHeader("SessionToken", val);
	}

	/**
	 * The code is not sent as a header. It goes into every part's filetype attribute, so it has to
	 * be set before writeBody runs.
	 */
	public MultipartUploadRequest2 setFileTypeCode(int val) {
		fileType = val;
		return this;
	}

	public MultipartUploadRequest2 setUserId(String val){
		return addHeader("UserID",val);
	}

	public MultipartUploadRequest2 setEndpointId(int val){
		return addHeader("EndpointID", String.valueOf(val));
	}

	public MultipartUploadRequest2 setBundleId(String val){
        return addHeader("BundleID",val);
    }

	private MultipartUploadRequest2 addHeader(String name, String val){
		headers.add(new BasicNameValue(name,val));
		return this;
	}

	private MultipartUploadRequest2 addIntHeader(String name, int val){
		// Int headers are added through the parent's addIntParameter instead of as a
		// BasicNameValue.
		addIntParameter(headers, name, Integer.valueOf(val));
		return this;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public List<NameValue> getParameters() {
		return parameters;
	}

	@Override
	public List<NameValue> getHeaders() {
		return headers;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected Object createResponse(int code, Map headers, InputStream data)
			throws IOException, JSONException {
		return parseResponse(code, headers, data);
	}

	protected UrlDataResponse parseResponse(int code, Map<String, List<String>> headers, InputStream data)
			throws IOException, JSONException {
		return UrlDataResponse.parse(code, headers, readToArray(data));
	}

    @Override
	protected  void writeBody(HttpURLConnection conn)
    {
		List<FilePart> dataset;
		byte[] finalBoundaryLine;
        try {
            // calculateTotalLength fills this list while it sums the lengths, so the parts written
            // later are the same objects that were measured.
            dataset = new ArrayList<FilePart>(files.size());
            finalBoundaryLine = closingBoundary();
            // The closing line "--" + boundary + "--\r\n" is 2 + 24 + 2 + 2 = 30 bytes. For
            // example, one 1000-byte file with a 150-byte part header gives 1000 + 150 + 2 + 30 =
            // 1182.
            long contentLength = calculateTotalLength(dataset) + finalBoundaryLine.length;
            // In fixed-length mode, the bytes written must add up to exactly this total. Any
            // change to the part headers or separators must change the length sums to match.
            conn.setFixedLengthStreamingMode((int)contentLength);
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            try
            {
                writeParts(out, dataset, finalBoundaryLine);
            }catch(Exception e){
                AppLogger.logThrowable(e);
            }
            finally
            {
                try{ out.close(); }catch(IOException e){}
            }
        }catch (Exception e)
        {
            AppLogger.logThrowable(e);
        }
        // Any Exception has already been logged by this point, so the listener receives -1, -1 as
        // the end signal whether the upload succeeded or failed.
        notifyProgress(-1, -1);
	}

	private void notifyProgress(int progress, int total)
    {
        if (progressListener != null)
            progressListener.onProgress(progress, total);
    }

	private void writeParts(OutputStream out, Collection<FilePart> dataset, byte[] finalBoundaryLine)
    {
        //write file parts
        if (files != null && files.size() > 0) {
            for (FilePart part : dataset)
            {
                InputStream in = null;
                try
                {
                    out.write(part.header);
                    in = part.openStream();

                    final int BUFFER_SIZE = 1024*1024;
                    // Each read asks for no more than 1 MiB and no more than available() reports.
                    // The loop ends when a read returns 0 or less.
                    int maxBytes = Math.min(in.available(), BUFFER_SIZE);
                    byte[] buffer = new byte[maxBytes];
                    int bytesRead = in.read(buffer, 0, maxBytes);
                    while (bytesRead > 0)
                    {
                        out.write(buffer, 0, bytesRead);
                        maxBytes = Math.min(in.available(), BUFFER_SIZE);
                        bytesRead = in.read(buffer, 0, maxBytes);
                    }
                    // This CRLF ends the part, and FilePart.length counts it through newLine.
                    out.write(FilePart.newLine);
                }catch(Exception e){
                    // A failure inside a part is rethrown unchecked. It leaves the loop, and
                    // writeBody's inner catch logs it.
                    throw new RuntimeException(e);
                }
                finally
                {
                    try{ in.close(); }catch(Exception e){}
                }
            }
        }
        //write closing boundary
        try{ out.write(finalBoundaryLine); }catch(Exception e){ AppLogger.logThrowable(e);}
    }

    private long calculateTotalLength(List<FilePart> dataset){
        long contentLength = 0;
        for (File file: files)
        {
            FilePart part = new FilePart(file, partHeader(file));
            contentLength += part.length;
            dataset.add(part);
        }
        return contentLength;
    }

	private byte[] closingBoundary(){
		return StringUtils.getBytesUtf8("--" + boundary + "--" + "\r\n");
	}

	private byte[] partHeader(File file){
		String filetypeIdentifier = mediaType;
		String filename = file.getName();

		// For example, "clip.mp4" gives filestamp "mp4" and extension "mp4", so fileName becomes
		// "clip.mp4". "a.b.db" gives filestamp "b" but extension "db".
		String[] nameParts = filename.split("\\.");
		String filestamp = nameParts.length > 1 ? nameParts[1] : "";
		String mimeType = FilenameUtils.getExtension(filename);

		if (filestamp.equals("jpg") || filestamp.equals("mp4"))
			fileName = filename;

		// Only a second segment of "db" overrides the subtype, as in "data.db", which becomes
		// mediaType/octet-stream. In every other case the subtype is the text after the last dot.
		mimeType = filestamp.equals("db") ? "octet-stream" : mimeType;
		StringBuilder builder = new StringBuilder();
		String line = String.format(Locale.US, "%s%s%s", "--", boundary, "\r\n");
		builder.append(line);
		line = String.format(Locale.US, "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"; container=\"%s\"; filetype=\"%d\"%s",
				"uploaded_file", fileName, container, fileType, "\r\n");
		builder.append(line);
		// Two CRLFs end the part headers, so the file bytes follow straight after them.
		line  = String.format(Locale.US, "Content-Type: %s/%s%s%s", filetypeIdentifier, mimeType, "\r\n", "\r\n");
		builder.append(line);
		return StringUtils.getBytesUtf8(builder.toString());
	}

    private static class FilePart
    {
        public static final byte[] newLine = StringUtils.getBytesUtf8("\r\n");

        final File file;
        final byte[] header;
        final long length;


        FilePart(File file, byte[] header)
        {
            this.file = file;
            this.header = header;
            // This is the full size of the part as written: the header, the file bytes and the
            // trailing CRLF.
            this.length = file.length() + header.length + newLine.length;
        }

        InputStream openStream()
                throws FileNotFoundException
        {
            return new BufferedInputStream(new FileInputStream(file));
        }
    }

    @Override
	protected String getContentType() {
		// This returns the bare type. The header list carries the full value with the boundary.
		return "multipart/form-data";
	}

}
