package com.tallelor.hub.client;

import java.net.URI;

/**
 * Stand-in for the hub client library's e-book form of a purchase: where the book (or, for a
 * protected one, its fulfilment token) is served, and its protection, e.g. "AdobeDRM".
 */
public class ClientEbookForm {

	private final URI href;
	private final String protection;

	public ClientEbookForm(URI href, String protection) {
		this.href = href;
		this.protection = protection;
	}

	public URI getHref() {
		return href;
	}

	public String getProtection() {
		return protection;
	}
}
