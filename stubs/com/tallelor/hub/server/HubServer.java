package com.tallelor.hub.server;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the store server (skeleton: the cloud part writes it).
 */
public class HubServer {

	public static HubServer start(int port, File dataDir) throws IOException {
		return new HubServer();
	}

	public int getPort() {
		return 0;
	}

	public void stop() {
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
