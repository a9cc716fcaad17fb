package app.segment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Java side of the script's raw bytes: type 1000 or 1002 holds a File, 1003 a URI string, 1004 a
 * Bitmap and 1005 a byte array.
 */
public class PayloadContent {
    private final int contentType;
    private final Object content;

    public PayloadContent(int contentType, Object content) {
        this.contentType = contentType;
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public Object getContent() {
        return content;
    }

    public InputStream getInputStream() throws IOException {
        if (content instanceof File) {
            return new FileInputStream((File) content);
        }
        if (content instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) content);
        }
        throw new IOException("no stream for content type " + contentType);
    }
}
