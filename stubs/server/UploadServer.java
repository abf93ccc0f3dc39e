// Stand-in for the app's upload server (upload/upload.php on its LAN address), not that server's
// code. Run it as: java stubs/server/UploadServer.java PORT DIR
// A multipart POST to /upload/upload.php has its "uploadedfile" part stored under DIR by its file
// name, and gets one line back naming the file and its size; anything else gets an error status.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern PART_NAME = Pattern.compile("name=\"uploadedfile\"; filename=\"([^\"]*)\"");

	public static void main(String[] args) throws IOException {
		File dir = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/upload/upload.php", exchange -> {
			try {
				handle(exchange, dir);
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("UploadServer on port " + server.getAddress().getPort() + ", storing in " + dir);
	}

	private static void handle(HttpExchange exchange, File dir) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
		if (!exchange.getRequestMethod().equals("POST") || !boundary.find()) {
			reply(exchange, 400, "expected a multipart POST");
			return;
		}
		// ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary.group(1);
		for (String part : body.split(Pattern.quote("\r\n" + delimiter))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
			if (name.find()) {
				byte[] content = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
				File file = new File(dir, new File(name.group(1)).getName());
				Files.write(file.toPath(), content);
				reply(exchange, 200, "Stored " + file.getName() + ", " + content.length + " bytes");
				return;
			}
		}
		reply(exchange, 400, "no uploadedfile part");
	}

	private static void reply(HttpExchange exchange, int status, String line) throws IOException {
		byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
