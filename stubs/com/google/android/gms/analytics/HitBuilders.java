// Stand-in for Google Analytics v4's HitBuilders (com.google.android.gms.analytics, see
// GoogleAnalytics stand-in). Only what BaseActivity calls:
// ScreenViewBuilder().setCampaignParamsFromUrl(url).build(): a screen-view hit whose campaign
// parameters (utm_source, utm_medium, ...) are read from the referrer URL or query string.
package com.google.android.gms.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    private HitBuilders() {
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public ScreenViewBuilder() {
            mParams.put("hitType", "screenview");
        }

        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            // Every query pair is copied under its own name; the library keeps only the campaign
            // keys, renamed to hit fields.
            mParams.putAll(parseQuery(url));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mParams);
        }
    }

    /** "a=1&b=2", or the query part of "scheme://host/path?a=1&b=2", as a map (URL-decoded). */
    static Map<String, String> parseQuery(String url) {
        Map<String, String> result = new LinkedHashMap<>();
        if (url == null || url.isEmpty()) {
            return result;
        }
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : url;
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            result.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
