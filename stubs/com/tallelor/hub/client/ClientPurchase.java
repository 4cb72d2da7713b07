/*
 * Keeps the constructor's values and returns them as given; the array getters hand back the same
 * arrays.
 */
package com.tallelor.hub.client;

/**
 * Stand-in for the hub client library's purchase: a book the user owns at the store.
 */
public class ClientPurchase {

	private final String id, ean, label, company, format;
	private final String[] authors;
	private final ClientImage[] images;
	private final ClientEbookForm[] ebookForms;

	public ClientPurchase(String id, String ean, String label, String[] authors, String company,
			String format, ClientImage[] images, ClientEbookForm[] ebookForms) {
		this.id = id;
		this.ean = ean;
		this.label = label;
		this.authors = authors;
		this.company = company;
		this.format = format;
		this.images = images;
		this.ebookForms = ebookForms;
	}

	public String getId() {
		return id;
	}

	public String getEAN() {
		return ean;
	}

	public String getLabel() {
		return label;
	}

	public String[] getAuthors() {
		return authors;
	}

	public String getCompany() {
		return company;
	}

	public String getFormat() {
		return format;
	}

	public ClientImage[] getImages() {
		return images;
	}

	public ClientEbookForm[] getEbookForms() {
		return ebookForms;
	}
}
