/*
 * Turns a map into a URL-encoded form string, in the map's iteration order.
 */
package com.kakao.adfit.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * application/x-www-form-urlencoded text of a map (UTF-8); null values are left out.
 */
public final class FormEncoder {

	private FormEncoder() {
	}

	public static StringBuilder encode(Map<String, ?> params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			// The '&' goes before every pair but the first, so skipped null values leave no empty
			// pairs.
			if (form.length() > 0) {
				form.append('&');
			}
			// Values are converted with toString before encoding; e.g. a LinkedHashMap of a to "x
			// y" and b to 2 gives a=x+y&b=2.
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
		}
		return form;
	}
}
