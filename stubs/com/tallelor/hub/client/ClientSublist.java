package com.tallelor.hub.client;

import java.util.ArrayList;
import java.util.List;

public class ClientSublist<T> {
	public List<T> getItems() { return new ArrayList<T>(); }
}
