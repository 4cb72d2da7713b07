package com.tallelor.hub.client;

import java.net.URI;

/**
 * Stand-in for the hub client library's image of a purchase (a cover): where it is served.
 */
public class ClientImage {

	private final URI href;

	public ClientImage(URI href) {
		this.href = href;
	}

	public URI getHref() {
		return href;
	}
}
