package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stand-in for the target device's web server (not a rebuild of it): an HTTP server on
 * 127.0.0.1 serving one folder. GET /a/b gives that file; a request with a query gives the file
 * the (URL-encoded) query names, as the target's CGI does for HttpCGIConnection.transferFile.
 * A missing file gives 404. Run it as: TargetDevice port folder (port 0 takes a free one).
 */
public class TargetDevice {
	private HttpServer server;

	public TargetDevice(int port, File folder) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String path = query != null ? URLDecoder.decode(query, "UTF-8")
					: exchange.getRequestURI().getPath();
			File file = new File(folder, path);
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		});
		server.start();
	}

	/**
	 * The server's address, ending in a slash.
	 */
	public String getURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		TargetDevice device = new TargetDevice(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("target device at " + device.getURL() + " serving " + args[1]);
	}
}
