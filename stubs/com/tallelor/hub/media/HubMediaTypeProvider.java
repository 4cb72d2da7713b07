/*
 * Reads the body as one JSON object, making a ClientPurchase per entry of its items array; id,
 * label, the arrays and each href are required, else the JSONException comes out as IOException,
 * while missing ean, company or format give "" and missing protection null.
 */
package com.tallelor.hub.media;

import com.tallelor.hub.client.ClientEbookForm;
import com.tallelor.hub.client.ClientImage;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.hub.client.ClientSublist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;

/**
 * Stand-in for the hub client library's JAX-RS reader of the hub's JSON. It reads a list of
 * purchases into a ClientSublist&lt;ClientPurchase&gt;:
 * {"items": [{"id", "ean", "label", "authors": [..], "company", "format",
 * "images": [{"href"}], "ebookForms": [{"href", "protection"}]}, ..]}.
 */
@SuppressWarnings("rawtypes")
public class HubMediaTypeProvider implements MessageBodyReader<ClientSublist> {

	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return type == ClientSublist.class;
	}

	public ClientSublist readFrom(Class<ClientSublist> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, String> headers, InputStream in) throws IOException {
		try {
			JSONArray items = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("items");
			List<ClientPurchase> purchases = new ArrayList<ClientPurchase>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.getJSONObject(i);
				JSONArray a = o.getJSONArray("authors"), im = o.getJSONArray("images"), f = o.getJSONArray("ebookForms");
				String[] authors = new String[a.length()];
				for (int j = 0; j < authors.length; j++) authors[j] = a.getString(j);
				ClientImage[] images = new ClientImage[im.length()];
				for (int j = 0; j < images.length; j++) images[j] = new ClientImage(URI.create(im.getJSONObject(j).getString("href")));
				ClientEbookForm[] forms = new ClientEbookForm[f.length()];
				for (int j = 0; j < forms.length; j++) {
					forms[j] = new ClientEbookForm(URI.create(f.getJSONObject(j).getString("href")),
							f.getJSONObject(j).optString("protection", null));
				}
				purchases.add(new ClientPurchase(o.getString("id"), o.optString("ean"), o.getString("label"), authors,
						o.optString("company"), o.optString("format"), images, forms));
			}
			return new ClientSublist<ClientPurchase>(purchases);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
