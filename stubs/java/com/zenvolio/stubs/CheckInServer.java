package com.zenvolio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the client-initiated check-in server, which can't be had: it serves the descriptor
 * files (name=value lines) that cic/ClientInitiatedCheckIn GETs. A request for /a/b/c answers the
 * file <folder>/a/b/c with status 200 and text/plain, or 404 when there is no such file; each
 * request is logged with its path. It listens on 127.0.0.1 only; the app finds it through the
 * CIC_HOST_NAME preference (seeded from STR_CIC_HOST_NAME), e.g. http://127.0.0.1:8080.
 * Tests create it with port 0 (a free port); by hand:
 * java stubs/java/com/zenvolio/stubs/CheckInServer.java <folder> <port>
 */
public class CheckInServer {

	private final File folder;
	private final HttpServer server;

	public CheckInServer(File folder, int port) throws IOException {
		this.folder = folder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path).getCanonicalFile();
		boolean found = file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator);
		byte[] body = found ? Files.readAllBytes(file.toPath()) : ("Not found: " + path + "\n").getBytes(StandardCharsets.UTF_8);
		System.out.println("CheckInServer: " + exchange.getRequestMethod() + " " + path + " -> " + (found ? 200 : 404));
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(found ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: CheckInServer <folder> <port>");
			System.exit(2);
		}
		CheckInServer server = new CheckInServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("CheckInServer: serving " + server.folder + " on http://127.0.0.1:" + server.getPort());
	}
}
