/*
 * A Volley string request that inspects each response before normal parsing, to keep the stored
 * login state in step with what the server returns. A body containing '~' from a URL containing
 * "login" is saved as a session, and a body without '~' from any URL marks the user logged out.
 * StringRequest then parses the body unchanged for the listener, and caching is off so every
 * response passes through this check.
 */
package com.alrero.dloc.Components;

import android.content.Context;

public class SessionStringRequest extends com.android.volley.toolbox.StringRequest {

	private String url;

	private Context context;
	private com.android.volley.Request.Priority priority = com.android.volley.Request.Priority.LOW;
	LoginPreferences loginPreferences = null;
	LoginSession session = null;

	public SessionStringRequest(Context context, int method, String url,
			com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);

		this.context = context;
		this.setShouldCache(false);
	}

	@Override
	protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		try {

			if (loginPreferences == null) {
				loginPreferences = new LoginPreferences(this.context);
			}

			String parsed;
			// The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
			// when none is given.
			parsed = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));

			this.url = this.getUrl().toLowerCase();

			// a '~'-separated body from the login page carries the session details
			if (parsed.trim().contains("~")) {
				if (this.url.contains(AppConfig.loginPage.toLowerCase())) {
					loginPreferences.saveSessionFromString(parsed);
				}
			} else {
				loginPreferences.setLoggedIn(false);
			}
		} catch (Exception e) {
			// A LoginSaveException from a malformed session is dropped here. The preferences
			// helper is cleared either way, so each response builds a new one.
			loginPreferences = null;
		} finally {
			loginPreferences = null;
		}

		return super.parseNetworkResponse(response);
	}

	public void setPriority(com.android.volley.Request.Priority priority) {
		this.priority = priority;
	}

	@Override
	protected void deliverResponse(String response) {
		super.deliverResponse(response);
	}

	@Override
	public com.android.volley.Request.Priority getPriority() {
		// Volley orders queued requests by this value, which is LOW unless setPriority changed it.
		return this.priority;
	}

}
