/*
 * Splits the body on the Content-Type's boundary, reads each part's name and filename from its
 * headers, and keeps the bytes up to the CRLF before the next boundary; it stops at the first part
 * lacking a header end or later boundary.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads a multipart/form-data body: text fields become params; a file field becomes
 * {"name": file name, "base64": content} under its field name.
 */
final class Multipart {

    private Multipart() {
    }

    static void read(byte[] body, String contentType, JsonObject params) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] marker = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headersStart = start + marker.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, marker, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2;
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null && contentEnd >= contentStart) {
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                if (fileName != null) {
                    JsonObject file = new JsonObject();
                    file.addProperty("name", fileName);
                    file.addProperty("base64", Base64.getEncoder().encodeToString(content));
                    params.add(name, file);
                } else {
                    params.addProperty(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        String token = key + "=\"";
        int at = headers.indexOf("; " + token);
        if (at < 0) {
            return null;
        }
        int from = at + 2 + token.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
