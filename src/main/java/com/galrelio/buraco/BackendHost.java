package com.galrelio.buraco;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one setting that points the placeholder hosts of the code (*.example) at the stand-ins on
 * this machine: the system property "buraco.backend", for example http://localhost:8099/. When it
 * is set, https://portal.example/rest/... is asked of http://localhost:8099/portal.example/rest/...;
 * when it is unset, the code's own URLs stay.
 */
public final class BackendHost {

	public static final String SETTING = "buraco.backend";

	private static final Pattern PLACEHOLDER = Pattern.compile("^https?://([^/]+\\.example)(/.*)?$");

	private BackendHost() {
	}

	public static String resolve(final String url) {
		final String backend = System.getProperty(SETTING);
		if (backend == null || url == null) {
			return url;
		}
		final Matcher matcher = PLACEHOLDER.matcher(url);
		if (!matcher.matches()) {
			return url;
		}
		final String path = matcher.group(2) != null ? matcher.group(2) : "/";
		return (backend.endsWith("/") ? backend.substring(0, backend.length() - 1) : backend) + "/" + matcher.group(1) + path;
	}
}
