package com.tallelor.hub.client;

import java.net.URI;

public class ClientEbookForm {
	public URI getHref() { return null; }
	public String getProtection() { return null; }
}
