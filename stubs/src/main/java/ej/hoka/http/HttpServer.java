// Stand-in for the embedded VM's ej.hoka HTTP server, on the JDK's HTTP server: every request goes to one handler.
package ej.hoka.http;

import com.sun.net.httpserver.HttpExchange;

import ej.hoka.http.requesthandler.RequestHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HttpServer {

	private final com.sun.net.httpserver.HttpServer server;

	/**
	 * @param port
	 *            0 for any free port
	 */
	public HttpServer(String host, int port, RequestHandler handler) throws IOException {
		this.server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(host, port), 0);
		this.server.createContext("/", exchange -> handle(exchange, handler));
	}

	private static void handle(HttpExchange exchange, RequestHandler handler) throws IOException {
		HttpResponse response = new HttpResponse();
		try {
			// The handler always gets a new, empty HttpRequest in this stub, so nothing of the
			// received method, path, headers or body reaches it, unlike the Hoka server, which
			// gives the handler the request it parsed.
			handler.process(new HttpRequest(), response);
		} catch (RuntimeException e) {
			response.setStatus("500 Internal Server Error");
			response.setMimeType("text/plain");
			response.setData(String.valueOf(e));
		}
		String status = response.getStatus();
		int space = status.indexOf(' ');
		int code = Integer.parseInt(space < 0 ? status : status.substring(0, space));
		byte[] body = response.getData().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", response.getMimeType());
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void start() {
		this.server.start();
	}

	public int getPort() {
		return this.server.getAddress().getPort();
	}

	public void stop() {
		this.server.stop(0);
	}
}
