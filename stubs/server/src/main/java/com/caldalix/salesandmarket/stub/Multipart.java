// multipart/form-data reader for the API server stand-in's uploads (e.g. account/uploadPic).
package com.caldalix.salesandmarket.stub;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^Content-Type:\\s*(.+)$");

    private Multipart() {
    }

    /** Text fields are added to pairs in body order; file parts go to files under their field name. */
    static void parse(byte[] body, String contentType, List<String[]> pairs, Map<String, Call.Upload> files) {
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) return;
        // ISO-8859-1 maps each byte to one char, so offsets and bytes survive the round trip.
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        int at = s.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (s.startsWith("--", start)) break;
            int next = s.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0) {
                String headers = part.substring(0, headersEnd);
                byte[] content = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = NAME.matcher(headers);
                if (name.find()) {
                    String field = utf8(name.group(1));
                    Matcher fileName = FILE_NAME.matcher(headers);
                    if (fileName.find()) {
                        Matcher type = TYPE.matcher(headers);
                        files.put(field, new Call.Upload(utf8(fileName.group(1)),
                                type.find() ? type.group(1).trim() : "application/octet-stream", content));
                    } else {
                        pairs.add(new String[]{field, new String(content, StandardCharsets.UTF_8)});
                    }
                }
            }
            at = next + 2;
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
