/*
 * Builds a multipart/form-data body straight onto the connection's output stream: the constructor
 * opens it, each add call appends one part in call order, and finish writes the closing boundary,
 * then reads the status and the reply. Nothing is buffered, so parts cannot be reordered once
 * written, and no add call may follow finish, because the stream is closed by then.
 */
package com.belbenex.multiplayer.game.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST: form fields and files are written as they are added; finish sends
 * the request and returns the reply body. Call it off the main thread.
 */
public class MultipartUtility {

    private static final String LINE_END = "\r\n";
    /**
     * The time-based value gives each instance its own separator; every part starts with two
     * dashes plus this string, and the body ends with it followed by two more dashes.
     */
    private final String boundary = "----Boundary" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream here connects, so every header set above must come before this
        // line.
        out = connection.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
                + "Content-Type: text/plain; charset=" + charset + LINE_END + LINE_END
                + value + LINE_END);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        // The content type is guessed from the file name's extension; an unknown extension falls
        // back to application/octet-stream below.
        String type = URLConnection.guessContentTypeFromName(uploadFile.getName());
        write("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_END
                + "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_END + LINE_END);
        // copy closes the file stream when it is done, even on failure, but leaves out open for
        // the next part.
        SendPostRequest.copy(new FileInputStream(uploadFile), out);
        write(LINE_END);
    }

    /** Returns the reply body; a status other than 200 is an IOException. */
    public String finish() throws IOException {
        try {
            write("--" + boundary + "--" + LINE_END);
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned status " + status);
            }
            // The reply is decoded as UTF-8 whatever charset was given for the request parts.
            return SendPostRequest.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private void write(String text) throws IOException {
        // An unknown charset name fails here with UnsupportedEncodingException, which is an
        // IOException.
        out.write(text.getBytes(charset));
    }
}
