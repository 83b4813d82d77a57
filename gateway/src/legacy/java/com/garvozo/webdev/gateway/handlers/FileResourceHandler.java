/*
 * Serves one in-memory byte array under a fixed MIME type, honouring HTTP Range headers. A GET
 * with no Range header returns the whole array. Otherwise the parsed ranges decide the reply: none
 * satisfiable gives 416, one gives a plain 206 slice, and several give a 206 multipart body. The
 * multipart body is written through the nested stream, and its exact length is worked out up front
 * from the same boundary. HEAD reuses the GET path after advertising byte-range support.
 */
package com.garvozo.webdev.gateway.handlers;

import com.garvozo.webdev.gateway.servlets.PathParser;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.jetty.ee8.nested.InclusiveByteRange;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpHeaderValue;
import org.eclipse.jetty.http.HttpStatus;

public class FileResourceHandler extends BaseHandler {
    private final String mimeType;

    @Nonnull
    private final byte[] bytes;

    public FileResourceHandler(String mimeType, @Nullable byte[] data) {
        this.mimeType = mimeType;
        // A null payload becomes an empty array, so every later bytes.length and write call works
        // on a real array.
        this.bytes = data == null ? new byte[0] : data;
    }

    @Override
    public void doHead(PathParser path, HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {

        resp.addHeader(HttpHeader.ACCEPT_RANGES.asString(), HttpHeaderValue.BYTES.asString());
        // The same headers as GET; the container sends no body for HEAD.
        doGet(path, req, resp);
    }

    @Override
    public void doGet(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType(mimeType);

        // Try-with-resources closes the response stream once any of the branches below has
        // written.
        try (OutputStream cos = resp.getOutputStream()) {

            Enumeration<String> rawRanges = req.getHeaders(HttpHeader.RANGE.asString());
            // The servlet API allows getHeaders to return null, so null is treated the same as no
            // Range header.
            if (rawRanges != null && rawRanges.hasMoreElements()) {

                // Jetty checks each range against the payload size and keeps only those that can
                // be served.
                final List<InclusiveByteRange> ranges = InclusiveByteRange.satisfiableRanges(rawRanges, bytes.length);
                if (CollectionUtils.isEmpty(ranges)) {
                    resp.setContentLength(0);
                    resp.setStatus(HttpStatus.RANGE_NOT_SATISFIABLE_416);
                    resp.setHeader(HttpHeader.CONTENT_RANGE.asString(), InclusiveByteRange.to416HeaderRangeString(bytes.length));
                }
                else if (ranges.size() == 1) {
                    InclusiveByteRange requestedRange = ranges.get(0);
                    // The int casts hold because a satisfiable range lies inside an int-indexed
                    // array. For a 1000-byte payload and "bytes=100-199", offset is 100, length is
                    // 100 and the header is "bytes 100-199/1000".
                    int offset = (int) requestedRange.getFirst();
                    int length = (int) requestedRange.getSize();

                    resp.setContentLength(length);
                    resp.setStatus(HttpStatus.PARTIAL_CONTENT_206);
                    resp.addDateHeader(HttpHeader.DATE.asString(), System.currentTimeMillis());
                    resp.setHeader(HttpHeader.CONTENT_RANGE.asString(), requestedRange.toHeaderRangeString(bytes.length));
                    cos.write(bytes, offset, length);
                }
                else {
                    // The length is cleared here and set for real after the boundary exists.
                    resp.setContentLength(-1);
                    resp.setStatus(HttpStatus.PARTIAL_CONTENT_206);
                    resp.addDateHeader(HttpHeader.DATE.asString(), System.currentTimeMillis());

                    String ctp;
                    // A Request-Range header selects the older x-byteranges media type.
                    if (req.getHeader(HttpHeader.REQUEST_RANGE.asString()) != null) {
                        ctp = "multipart/x-byteranges; boundary=";
                    } else {
                        ctp = "multipart/byteranges; boundary=";
                    }

                    // Closing this stream writes the final boundary delimiter.
                    try (MultiPartOutputStream multi = new MultiPartOutputStream(cos)) {
                        // The boundary is fixed when the stream is built, so the content type can
                        // only be set after construction.
                        resp.setContentType(ctp + multi.getBoundary());
                        resp.setContentLengthLong(calculateMultipartContentLength(ranges, multi));

                        for (InclusiveByteRange range : ranges) {
                            multi.startPart(mimeType,
                                new String[]{HttpHeader.CONTENT_RANGE + ": " + range.toHeaderRangeString(bytes.length)});

                            int start = (int) range.getFirst();
                            int size = (int) range.getSize();
                            multi.write(bytes, start, size);
                        }
                    }

                }
            }
            else {
                resp.setContentLength(bytes.length);
                cos.write(bytes);
            }
        }
    }

    /**
     * Mirrors the exact bytes that startPart, write and close emit for these ranges. Each part
     * costs 2 bytes for the CRLF before every part after the first, plus 4+B for "--boundary" and
     * its CRLF. The constant 10 covers two ": " separators and three CRLFs. The body is
     * last-first+1 bytes. The closing "CRLF--boundary--CRLF" costs 8+B. String lengths stand in
     * for byte counts.
     */
    private long calculateMultipartContentLength(List<InclusiveByteRange> ranges, MultiPartOutputStream multi) {
        long length = 0L;

        String[] header = new String[ranges.size()];
        for (int i = 0; i < ranges.size(); i++) {
            InclusiveByteRange ibr = ranges.get(i);
            header[i] = ibr.toHeaderRangeString(bytes.length);
            // Example: on 100 bytes with "text/plain" and ranges 0-9 and 20-29, the parts cost
            // 72+B and 76+B. The trailer costs 8+B, giving 156+3B in total.
            length += (i > 0 ? 2 : 0);
            length += 4 + multi.getBoundary().length();
            length += HttpHeader.CONTENT_TYPE.asString().length() + mimeType.length() + 10
                + HttpHeader.CONTENT_RANGE.asString().length() + header[i].length() + (ibr.getLast() - ibr.getFirst()) + 1;
        }

        length += 8 + multi.getBoundary().length();
        return length;
    }

    public final static class MultiPartOutputStream extends FilterOutputStream {

        private static final byte[] LINE_ENDING = {'\r', '\n'};
        private static final byte[] SEPARATOR = {'-', '-'};

        private final String boundary;
        private final byte[] boundaryBytes;

        /**
         * Set once a part has started, so that a CRLF ends that part's body before the next
         * delimiter or the closing one.
         */
        private boolean inPart = false;

        MultiPartOutputStream(OutputStream out) {
            super(out);

            // The identity hash and a base-36 timestamp keep the boundary ASCII, so its character
            // count equals its UTF-8 byte count.
            boundary = String.format("ignition%d%s",
                System.identityHashCode(this), Long.toString(System.currentTimeMillis(), 36));
            boundaryBytes = boundary.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public void close() throws IOException {
            try {
                // The closing delimiter is written even if no part was started.
                if (inPart) {
                    out.write(LINE_ENDING);
                }

                out.write(SEPARATOR);
                out.write(boundaryBytes);
                out.write(SEPARATOR);
                out.write(LINE_ENDING);
                inPart = false;
            }
            finally {
                super.close();
            }
        }

        /**
         * @return the multipart boundary string
         */
        public String getBoundary() {
            return boundary;
        }

        /**
         * Start creation of the next Content.
         */
        void writePart(String contentType) throws IOException {
            if (inPart) {
                out.write(LINE_ENDING);
            }
            inPart = true;
            out.write(SEPARATOR);
            out.write(boundaryBytes);
            out.write(LINE_ENDING);

            if (contentType != null) {
                out.write(("Content-Type: " + contentType).getBytes(StandardCharsets.UTF_8));
            }

            out.write(LINE_ENDING);
        }

        /**
         * Start creation of the next Content.
         */
        void startPart(String contentType, String[] headers) throws IOException {
            writePart(contentType);

            // Each header string is written as given and ended with CRLF, and a blank line then
            // separates the headers from the body.
            for (String header : headers) {
                out.write(header.getBytes(StandardCharsets.UTF_8));
                out.write(LINE_ENDING);
            }

            out.write(LINE_ENDING);
        }

        @Override
        public void write(@Nonnull byte[] b, int off, int len) throws IOException {
            // Forwards the whole slice in one call, instead of FilterOutputStream's default of
            // writing one byte at a time.
            out.write(b, off, len);
        }

    }

}
