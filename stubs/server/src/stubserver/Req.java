// Part of the stand-in for the app's backend server (stubs/server): one POST request's form params and files.
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {

    /** A file part of a multipart body. */
    public static final class Part {
        public final String fileName;
        public final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();
    /** The logged-in user's record in the store; null on the public paths. */
    public Map<String, Object> user;

    Req(String path) {
        this.path = path;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The param's value, or result false when it is missing or blank. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError("缺少参数：" + name);
        }
        return v;
    }

    public int intParam(String name, int def) {
        String v = params.get(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：" + name);
        }
    }

    static Req parse(String path, String contentType, byte[] body) throws UnsupportedEncodingException {
        Req r = new Req(path);
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            r.parseMultipart(boundary(contentType), body);
        } else {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                r.params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return r;
    }

    private static String boundary(String contentType) {
        for (String item : contentType.split(";")) {
            item = item.trim();
            if (item.startsWith("boundary=")) {
                return item.substring(9).replace("\"", "");
            }
        }
        throw new ApiError("缺少 multipart boundary");
    }

    private void parseMultipart(String boundary, byte[] body) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (pos < 0) {
            return;
        }
        pos += delimiter.length - 2;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = pos + 2; // skip the CRLF after the delimiter
            int headStop = indexOf(body, headerEnd, headStart);
            int next = headStop < 0 ? -1 : indexOf(body, delimiter, headStop + 4);
            if (next < 0) {
                return;
            }
            String headers = new String(body, headStart, headStop - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headStop + 4, next);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Part(fileName, content));
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + delimiter.length;
        }
    }

    /** Value of a Content-Disposition attribute such as name="x". */
    private static String attribute(String headers, String key) {
        String lower = headers.toLowerCase();
        int from = 0;
        while (true) {
            int i = lower.indexOf(key + "=\"", from);
            if (i < 0) {
                return null;
            }
            char before = i == 0 ? ' ' : lower.charAt(i - 1);
            if (before == ' ' || before == ';') {
                int start = i + key.length() + 2;
                return headers.substring(start, headers.indexOf('"', start));
            }
            from = i + 1;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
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
