package com.tallelor.cloud.client;

import com.sun.jersey.spi.service.ServiceFinder;

import java.util.Iterator;

/**
 * Stand-in for the hub client's service lookup on Android. On this JVM host the services are
 * found the ordinary way, so it hands on to Jersey's default provider.
 */
public class AndroidServiceIteratorProvider<T> extends ServiceFinder.ServiceIteratorProvider<T> {

	private final ServiceFinder.DefaultServiceIteratorProvider<T> provider =
			new ServiceFinder.DefaultServiceIteratorProvider<T>();

	@Override
	public Iterator<T> createIterator(Class<T> service, String serviceName,
			ClassLoader loader, boolean ignoreOnClassNotFound) {
		return provider.createIterator(service, serviceName, loader, ignoreOnClassNotFound);
	}

	@Override
	public Iterator<Class<T>> createClassIterator(Class<T> service, String serviceName,
			ClassLoader loader, boolean ignoreOnClassNotFound) {
		return provider.createClassIterator(service, serviceName, loader, ignoreOnClassNotFound);
	}
}
