// Stand-in for the app's own servers (country code, open-screen config, ad slots), which can't be had
// here: a small HTTP server on this machine that answers GET <path> with the file at that path under
// the folder it is given (the query is ignored), or 404, and keeps the list of requests. Point the
// app at it with the system property "app.server" set to url() (see com.melnetor.util.HttpUtil).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalHttpServer {
	private final HttpServer server;
	/** Every request received, path and query, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public LocalHttpServer(final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(exchange.getRequestURI().toString());
				File file = new File(root, exchange.getRequestURI().getPath());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
