package com.tallelor.hub.client;

import java.net.URI;

public class ClientImage {
	public URI getHref() { return null; }
}
