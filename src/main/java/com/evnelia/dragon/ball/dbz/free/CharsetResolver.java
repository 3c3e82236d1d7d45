package com.evnelia.dragon.ball.dbz.free;

import java.net.URLConnection;

final class CharsetResolver {

    /**
     * Returns the first charset= parameter of Content-Type. Content-Encoding names a compression
     * such as gzip, never a charset, so it is not read. A null client, or a missing or empty
     * charset, gives fallback.
     */
    static String resolveCharset(URLConnection client, String fallback) {
        String name = null;
        String contentTypeHeader;
        if (client != null) {
            contentTypeHeader = client.getContentType();
            // Look for charset
            if (contentTypeHeader != null) {
                String[] values = contentTypeHeader.split(";");
                for (String value : values) {
                    value = value.trim();

                    // Matching ignores case, so "text/html; Charset=UTF-8" yields "UTF-8". The
                    // value keeps its own case and any quotes.
                    if (value.toLowerCase().startsWith("charset=")) {
                        name = value.substring("charset=".length());
                        break;
                    }
                }
            }

            if (name == null || "".equals(name)) {
                name = fallback;
            }
        } else {
            name = fallback;
        }

        return name;
    }
}
