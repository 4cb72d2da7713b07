package com.tallelor.hub.client;

public class ClientPurchase {
	public String getId() { return null; }
	public String getEAN() { return null; }
	public String getLabel() { return null; }
	public String[] getAuthors() { return null; }
	public String getCompany() { return null; }
	public String getFormat() { return null; }
	public ClientImage[] getImages() { return null; }
	public ClientEbookForm[] getEbookForms() { return null; }
}
