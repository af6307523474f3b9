/*
 * Lets commons-fileupload parse multipart bodies received by a NanoHTTPD server by wrapping the
 * session in an UploadContext. Length, content type and body stream come straight from the
 * session, and the character encoding for field values is fixed at UTF-8.
 */
package app.raldelin.io.utils.localserver;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;

import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * 用 commons-fileupload 解析 NanoHTTPD 收到的 multipart 上传
 */
public class NanoFileUpload extends FileUpload {

    public NanoFileUpload(FileItemFactory fileItemFactory) {
        super(fileItemFactory);
    }

    public FileItemIterator getItemIterator(final NanoHTTPD.IHTTPSession session) throws FileUploadException, IOException {
        return super.getItemIterator(new UploadContext() {
            @Override
            public long contentLength() {
                try {
                    // Header keys are read in lower case. A missing header passes null to
                    // parseLong, which throws NumberFormatException, so -1 reports an unknown
                    // length.
                    return Long.parseLong(session.getHeaders().get("content-length"));
                } catch (NumberFormatException e) {
                    return -1;
                }
            }

            @Override
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            @Override
            public String getContentType() {
                return session.getHeaders().get("content-type");
            }

            @Override
            public int getContentLength() {
                // The int form of the same length; -1 passes through unchanged.
                return (int) contentLength();
            }

            @Override
            public InputStream getInputStream() {
                // Returns the session's body stream directly, so the iterator reads it only once
                // as the items are walked.
                return session.getInputStream();
            }
        });
    }
}
