/*
 * Streams a multipart form to a URL over one HttpURLConnection. The constructor sets the headers
 * and opens the request body, each addFormField writes one part to the shared writer, and finish
 * writes the closing boundary, reads the status and returns the body. The calls must come in that
 * order, and finish only once, because it closes the writer and disconnects.
 */
package com.rallalia.ludocafe.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A multipart/form-data POST: fields are added one by one in the given charset, and finish sends
 * the form and returns the server's response.
 */
public class HttpPostForm {
	private static final String LINE_END = "\r\n";
	/**
	 * One boundary serves every part and the closing line of this form; it comes from the clock in
	 * milliseconds.
	 */
	private final String boundary = "----Form" + System.currentTimeMillis();
	private final String charset;
	private final HttpURLConnection connection;
	private final PrintWriter writer;

	/**
	 * Each entry of requestProperty becomes a request header.
	 */
	public HttpPostForm(String requestURL, String charset, Map<String, String> requestProperty) throws IOException {
		this.charset = charset;
		connection = (HttpURLConnection) new URL(requestURL).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// These headers are set after Content-Type, so an entry named Content-Type replaces the
		// multipart one and its boundary.
		for (Map.Entry<String, String> entry : requestProperty.entrySet()) {
			connection.setRequestProperty(entry.getKey(), entry.getValue());
		}
		// Opening the output stream starts the request, so every header must already be set;
		// autoflush is on.
		writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), charset), true);
	}

	public void addFormField(String name, String value) {
		writer.append("--").append(boundary).append(LINE_END);
		writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
		writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_END);
		// The blank line ends the part's headers; the value follows as written, in the writer's
		// charset.
		writer.append(LINE_END).append(value).append(LINE_END);
		writer.flush();
	}

	/**
	 * Closes the form and returns the response body. A status other than OK throws IOException.
	 */
	public String finish() throws IOException {
		// The closing boundary is the only one with "--" after it.
		writer.append("--").append(boundary).append("--").append(LINE_END);
		writer.close();
		// Blocks until the server has answered the whole form.
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("Server returned status " + status);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream is = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
		} finally {
			connection.disconnect();
		}
		// Decoded in the form's charset, whatever charset the response itself declares.
		return body.toString(charset);
	}
}
