package com.tallelor.hub.client;

import java.util.List;

/**
 * Stand-in for the hub client library's page of a longer list the server returns.
 */
public class ClientSublist<T> {

	private final List<T> items;

	public ClientSublist(List<T> items) {
		this.items = items;
	}

	public List<T> getItems() {
		return items;
	}
}
