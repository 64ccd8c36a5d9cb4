/*
 * Stand-in for the message server (stubs/message-server) that the activity's doProgress reads at
 * https://messages.example/secret.asp. It answers GET /secret.asp over HTTPS on this machine with the
 * text that its starter gives it (an empty text gives an empty reply). Its key is the build's
 * certificate, the one the JVM is told to trust (javax.net.ssl.trustStore); the JVM's hosts file
 * points messages.example here.
 */
package messages;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MessageServer implements AutoCloseable {
	private final HttpsServer server;

	public MessageServer(String message) throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);

		byte[] reply = message.getBytes(StandardCharsets.UTF_8);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("messages.example"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/secret.asp", exchange -> {
			exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
