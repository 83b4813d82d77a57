/*
 * Serves one in-memory byte array with a fixed MIME type over GET and HEAD, honoring HTTP Range
 * headers. Without a Range header the whole array is written. One satisfiable range gives a 206
 * with Content-Range and just that slice. Several ranges give a 206 multipart/byteranges body
 * written through the nested MultiPartOutputStream, whose boundary also feeds the Content-Length
 * computed beforehand. If no range is satisfiable the reply is 416, and HEAD adds Accept-Ranges
 * before reusing the GET path.
 */
package com.garvozo.webdev.gateway.handlers;

import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.jetty.http.ByteRange;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpHeaderValue;
import org.eclipse.jetty.http.HttpStatus;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class FileResourceHandler extends BaseHandler {

    private final String mimeType;
    private final byte @NonNull [] bytes;

    public FileResourceHandler(String mimeType, byte @Nullable [] data) {
        this.mimeType = mimeType;
        // Null data becomes an empty array, so every bytes.length use below works on an empty body
        // instead of throwing.
        this.bytes = (data == null) ? new byte[0] : data;
    }

    @Override
    public void doHead(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Accept-Ranges is added only on HEAD responses; the GET path does not set it.
        resp.addHeader(HttpHeader.ACCEPT_RANGES.asString(), HttpHeaderValue.BYTES.asString());
        // The same headers as GET; the container sends no body for HEAD.
        doGet(pathParser, req, resp);
    }

    @Override
    public void doGet(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
        throws IOException {
        resp.setContentType(mimeType);

        try (OutputStream cos = resp.getOutputStream()) {
            // All Range header lines are gathered here; a null enumeration from the container is
            // treated like no header at all.
            Enumeration<String> rawRanges = req.getHeaders(HttpHeader.RANGE.asString());
            if (rawRanges != null && rawRanges.hasMoreElements()) {
                // parse ranges in request
                List<ByteRange> ranges = ByteRange.parse(Collections.list(rawRanges), this.bytes.length);
                // An empty result means nothing requested can be served: 416, no body, and a
                // Content-Range stating the total length.
                if (CollectionUtils.isEmpty(ranges)) {
                    resp.setContentLength(0);
                    resp.setStatus(HttpStatus.RANGE_NOT_SATISFIABLE_416);
                    resp.setHeader(HttpHeader.CONTENT_RANGE.asString(), ByteRange.toNonSatisfiableHeaderValue(this.bytes.length));
                } else if (ranges.size() == 1) {
                    final ByteRange requestedRange = ranges.get(0);
                    // The offsets are resolved against the array length, which is an int. Example:
                    // bytes=0-99 on 1000 bytes gives offset 0, length 100 and Content-Range bytes
                    // 0-99/1000.
                    final int offset = (int) requestedRange.first();
                    final int length = (int) requestedRange.getLength();

                    resp.setContentLength(length);
                    resp.setStatus(HttpStatus.PARTIAL_CONTENT_206);
                    resp.addDateHeader(HttpHeader.DATE.asString(), System.currentTimeMillis());
                    resp.setHeader(HttpHeader.CONTENT_RANGE.asString(), requestedRange.toHeaderValue(this.bytes.length));
                    cos.write(this.bytes, offset, length);
                } else {
                    // The length is cleared first; the exact multipart length is set once the
                    // boundary exists.
                    resp.setContentLength(-1);
                    resp.setStatus(HttpStatus.PARTIAL_CONTENT_206);
                    resp.addDateHeader(HttpHeader.DATE.asString(), System.currentTimeMillis());
                    String ctp;
                    // A client that sends Request-Range gets the x-byteranges media type instead
                    // of the standard one.
                    if (req.getHeader(HttpHeader.REQUEST_RANGE.asString()) != null) {
                        ctp = "multipart/x-byteranges; boundary=";
                    } else {
                        ctp = "multipart/byteranges; boundary=";
                    }
                    try (MultiPartOutputStream multi = new MultiPartOutputStream(cos)) {
                        resp.setContentType(ctp + multi.getBoundary());
                        // The length must be set before any part is written, and it must match
                        // byte for byte what startPart, write and close emit below.
                        resp.setContentLengthLong(calculateMultipartContentLength(ranges, multi));
                        for (ByteRange range : ranges) {
                            multi.startPart(mimeType, new String[]{
                                HttpHeader.CONTENT_RANGE + ": " + range.toHeaderValue(this.bytes.length)
                            });
                            int start = (int) range.first();
                            int size = (int) range.getLength();
                            multi.write(this.bytes, start, size);
                        }
                    }
                }
            } else {
                // no ranges requested
                resp.setContentLength(this.bytes.length);
                cos.write(this.bytes);
            }
        }
    }

    /**
     * Adds up the bytes the multipart stream will produce, with B as the boundary length. Each
     * part costs 2 for the CRLF separator (not before the first part), 4+B for the boundary line,
     * and 10 for the fixed punctuation of the two header lines and blank line plus the header
     * texts, then the range size. The final 8+B covers the CRLF and the closing boundary line.
     * Example: text/plain with ranges 0-9 and 20-29 of 100 bytes gives 72+B, 76+B and 8+B, a total
     * of 156+3B.
     */
    private long calculateMultipartContentLength(List<ByteRange> ranges, MultiPartOutputStream multi) {
        long length = 0;
        String[] header = new String[ranges.size()];
        for (int i = 0; i < ranges.size(); i++) {
            final ByteRange ibr = ranges.get(i);
            header[i] = ibr.toHeaderValue(this.bytes.length);
            length += (i > 0) ? 2 : 0;
            length += 4 + multi.getBoundary().length();
            length += HttpHeader.CONTENT_TYPE.asString().length() + this.mimeType.length() + 10 +
                HttpHeader.CONTENT_RANGE.asString().length() + header[i].length() +
                (ibr.last() - ibr.first()) + 1;
        }
        length += 8 + multi.getBoundary().length();
        return length;
    }

    /**
     * Writes a multipart body. startPart emits a boundary and headers, write sends raw bytes, and
     * close emits the closing boundary, so the order must be start, write, and repeat, then close.
     */
    public static final class MultiPartOutputStream extends FilterOutputStream {

        private static final byte[] __CRLF = {'\r', '\n'};
        private static final byte[] __DASHDASH = {'-', '-'};
        private final String boundary;
        private final byte[] boundaryBytes;
        /**
         * Tracks whether a part has been started, so the next boundary or the closing boundary is
         * preceded by the CRLF that ends the previous part's data.
         */
        private boolean inPart = false;

        MultiPartOutputStream(OutputStream out) {
            super(out);
            // The boundary is the identity hash of this stream plus the current time in base 36,
            // which makes a clash with the payload unlikely.
            this.boundary = String.format("ignition%d%s", System.identityHashCode(this), Long.toString(System.currentTimeMillis(), 36));
            this.boundaryBytes = this.boundary.getBytes(StandardCharsets.UTF_8);

        }

        /**
         * Writes the terminating boundary line and then closes the underlying stream even if that
         * write fails.
         */
        @Override
        public void close() throws IOException {
            try  {
                if (this.inPart) {
                    this.out.write(__CRLF);
                }
                this.out.write(__DASHDASH);
                this.out.write(this.boundaryBytes);
                this.out.write(__DASHDASH);
                this.out.write(__CRLF);
                inPart = false;
            } finally  {
                super.close();
            }
        }

        public String getBoundary() {
            return this.boundary;
        }

        void writePart(String contentType) throws IOException {
            if (inPart) {
                this.out.write(__CRLF);
            }
            this.inPart = true;
            this.out.write(__DASHDASH);
            this.out.write(this.boundaryBytes);
            this.out.write(__CRLF);
            if (contentType != null) {
                this.out.write(("Content-Type: " + contentType).getBytes(StandardCharsets.UTF_8));
            }
            this.out.write(__CRLF);
        }

        /**
         * Each extra header gets its own CRLF line, and the final CRLF is the blank line that ends
         * the part's headers before its data.
         */
        void startPart(String contentType, String[] headers) throws IOException {
            writePart(contentType);
            for (String header : headers) {
                this.out.write(header.getBytes(StandardCharsets.UTF_8));
                this.out.write(__CRLF);
            }
            this.out.write(__CRLF);
        }

        /**
         * This passes the whole slice to the wrapped stream in one call; FilterOutputStream's
         * inherited version would write it byte by byte.
         */
        @Override
        public void write(byte @NonNull [] b, int off, int len) throws IOException {
            this.out.write(b, off, len);
        }

    }
}
