/*
 * Builds a multipart form body as an ordered list of input streams, one or more per field, and
 * joins them into a single SequenceInputStream on request. Each field is written as a
 * Content-Disposition header, a blank line, the value or file bytes, then a CRLF and the "--*****"
 * delimiter. Alongside the streams it keeps a running byte total and a text copy of the headers
 * and text values, which leaves out file and stream contents. The part streams are shared, so
 * bytes read through one returned stream are gone for later ones.
 */
package com.lorsatra.ease_connect.requests.model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Vector;

public class MultipartData {
    public static final String LINE_END = "\r\n";
    public static final String TWO_HYPHENS = "--";
    public static final String BOUNDARY = "*****";
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Parts in the order they will be sent; each file or stream field adds three entries: header,
     * contents and delimiter.
     */
    private Vector<InputStream> inputStreams;
    private SequenceInputStream sequenceInputStream;
    public static final String CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"%s\"";
    public static final String CONTENT_DISPOSITION_FILE = "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"";
    /**
     * Counts header and delimiter bytes using the platform default charset, except for text
     * fields added with a charset, which are counted in that charset. File parts use
     * file.length() and stream parts use available() as measured when added.
     */
    private long frameSizeInBytes;
    private StringBuilder multipartRequest;

    public MultipartData() {
        sequenceInputStream = null;
        inputStreams = new Vector<>();
        frameSizeInBytes = 0;
        multipartRequest = new StringBuilder();
    }

    public void addField(String name, String value) {
        String requestParams = buildCommonPartOfRequest(name, value);
        // The bytes that are sent are always UTF-8 in this overload.
        inputStreams.add(new ByteArrayInputStream(requestParams.getBytes(UTF_8)));

        multipartRequest.append(requestParams);
        frameSizeInBytes += requestParams.getBytes().length;
    }

    public void addField(String name, String value, Charset charset) {
        String requestParams = buildCommonPartOfRequest(name, value);
        inputStreams.add(new ByteArrayInputStream(requestParams.getBytes(charset)));

        multipartRequest.append(requestParams);
        frameSizeInBytes += requestParams.getBytes(charset).length;
    }

    public void addField(String paramName, File file, Charset charset) {
        if (file == null) {
            return;
        }

        StringBuilder requestParams = new StringBuilder();
        requestParams.append(String.format(CONTENT_DISPOSITION_FILE, paramName, file.getName()));
        requestParams.append(LINE_END).append(LINE_END);
        inputStreams.add(new ByteArrayInputStream(requestParams.toString().getBytes(charset)));

        try {
            // The file is opened now and stays open until the sequence reads past it, since
            // SequenceInputStream closes each part when it reaches its end.
            inputStreams.add(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Drops the header just added, so a missing file leaves no orphan part, and nothing is
            // counted or appended to multipartRequest.
            inputStreams.remove(inputStreams.size() - 1);
            return;
        }

        StringBuilder lineEnd = new StringBuilder();
        lineEnd.append(LINE_END)
                .append(TWO_HYPHENS)
                .append(BOUNDARY)
                .append(LINE_END);
        inputStreams.add(new ByteArrayInputStream(lineEnd.toString().getBytes(charset)));

        multipartRequest.append(requestParams.toString());
        multipartRequest.append(lineEnd.toString());
        frameSizeInBytes += file.length();
        frameSizeInBytes += requestParams.toString().getBytes().length;
        frameSizeInBytes += lineEnd.toString().getBytes().length;
    }

    public void addField(String paramName, String filename, ByteArrayInputStream is, Charset charset) {
        if (is == null) {
            return;
        }

        StringBuilder requestParams = new StringBuilder();
        requestParams.append(String.format(CONTENT_DISPOSITION_FILE, paramName, filename));
        requestParams.append(LINE_END).append(LINE_END);
        inputStreams.add(new ByteArrayInputStream(requestParams.toString().getBytes(charset)));

        // The caller's stream is sent as is, from its current position; only its available() at
        // this moment is counted.
        inputStreams.add(is);

        StringBuilder lineEnd = new StringBuilder();
        lineEnd.append(LINE_END)
                .append(TWO_HYPHENS)
                .append(BOUNDARY)
                .append(LINE_END);
        inputStreams.add(new ByteArrayInputStream(lineEnd.toString().getBytes(charset)));

        multipartRequest.append(requestParams.toString());
        multipartRequest.append(lineEnd.toString());
        frameSizeInBytes += is.available();
        frameSizeInBytes += requestParams.toString().getBytes().length;
        frameSizeInBytes += lineEnd.toString().getBytes().length;
    }

    public InputStream getInputStream() {
        Enumeration<InputStream> enumeration = inputStreams.elements();
        // Each call wraps the same part streams in a new sequence and keeps it for logStream.
        sequenceInputStream = new SequenceInputStream(enumeration);
        return sequenceInputStream;
    }

    /**
     * Example: name "a" and value "b" give Content-Disposition: form-data; name="a", CRLF, CRLF,
     * b, CRLF, --*****, CRLF, which is 56 bytes in all.
     */
    private String buildCommonPartOfRequest(String paramName, String paramValue) {
        String requestParams = String.format(CONTENT_DISPOSITION, paramName);
        requestParams += LINE_END + LINE_END + paramValue + LINE_END + TWO_HYPHENS + BOUNDARY + LINE_END;
        return requestParams;
    }

    public String getMultipartRequest() {
        return multipartRequest.toString();
    }

    /**
     * Copies the remaining bytes of the last stream returned by getInputStream to standard output,
     * consuming them. Does nothing if getInputStream has not been called.
     */
    public void logStream() {
        if (sequenceInputStream == null) {
            return;
        }

        try {
            for (int c = sequenceInputStream.read(); c != -1; c = sequenceInputStream.read()) {
                System.out.write(c);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.flush();
    }

    public long getFrameSizeInBytes() {
        return frameSizeInBytes;
    }
}
