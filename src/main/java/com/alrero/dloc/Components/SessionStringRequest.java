package com.alrero.dloc.Components;

import android.content.Context;

public class SessionStringRequest extends com.android.volley.toolbox.k {

	private String url;

	private Context context;
	private com.android.volley.l.a priority = com.android.volley.l.a.LOW;
	LoginPreferences loginPreferences = null;
	LoginSession session = null;

	public SessionStringRequest(Context context, int method, String url,
			com.android.volley.n.b<String> listener, com.android.volley.n.a errorListener) {
		super(method, url, listener, errorListener);

		this.context = context;
		this.a(false);
	}

	@Override
	protected com.android.volley.n<String> a(com.android.volley.i response) {
		try {

			if (loginPreferences == null) {
				loginPreferences = new LoginPreferences(this.context);
			}

			String parsed;
			parsed = new String(response.b, com.android.volley.toolbox.e.a(response.c));

			this.url = this.d().toLowerCase();

			// a '~'-separated body from the login page carries the session details
			if (parsed.toString().trim().contains("~")) {
				if (this.url.contains(AppConfig.loginPage.toLowerCase())) {
					loginPreferences.saveSessionFromString(parsed);
				}
			} else {
				loginPreferences.setLoggedIn(false);
			}
		} catch (Exception e) {
			loginPreferences = null;
			String parsed = new String(response.b);
		} finally {
			loginPreferences = null;
		}

		return super.a(response);
	}

	public void setPriority(com.android.volley.l.a priority) {
		this.priority = priority;
	}

	@Override
	protected void b(Object response) {
		String stringResponse = (String) response;
		c(stringResponse);
	}

	@Override
	protected void c(String response) {
		super.c(response);
	}

	@Override
	public com.android.volley.l.a s() {
		return this.priority;
	}

}
