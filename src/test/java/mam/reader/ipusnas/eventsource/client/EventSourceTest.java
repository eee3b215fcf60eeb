/*
 * Runs EventSource against a local JDK HttpServer that writes one text/event-stream body holding a
 * comment, an unnamed event, and a named event with two data lines. The handler records each event
 * as "name|data". Latches make the test wait for the connection and for both messages, and a third
 * latch holds the response open until cleanup so the stream does not end early.
 */
package mam.reader.ipusnas.eventsource.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class EventSourceTest {

	@Test
	public void readsEventsFromTheStream() throws Exception {
		final CountDownLatch sent = new CountDownLatch(1);
		// Port 0 lets the OS pick a free loopback port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/event-stream");
			// A length of 0 makes the JDK server send a chunked body of open length, so the stream
			// can stay open.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			// A line starting with ':' is a comment and yields no event; an event with no event:
			// line is named message; two data lines are joined with a newline.
			out.write((": hello\n\ndata: {\"default\":\"hi\"}\n\nevent: feed\ndata: line1\ndata: line2\n\n")
					.getBytes(StandardCharsets.UTF_8));
			out.flush();
			try {
				sent.await(5, TimeUnit.SECONDS); // keep the stream open until the client closes
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
		server.start();

		final List<String> got = new CopyOnWriteArrayList<String>();
		// received counts down once per message, so it opens only after both events.
		final CountDownLatch connected = new CountDownLatch(1), received = new CountDownLatch(2);
		EventSource source = new EventSource(new URI("http://127.0.0.1:" + server.getAddress().getPort() + "/?events=feed-1"),
				new EventSourceHandler() {
					public void onConnect() {
						connected.countDown();
					}

					public void onMessage(String event, MessageEvent message) {
						got.add(event + "|" + message.data);
						received.countDown();
					}

					public void onError(Throwable t) {
						got.add("error " + t);
					}
				});
		try {
			source.connect();
			assertTrue(connected.await(5, TimeUnit.SECONDS));
			assertTrue(received.await(5, TimeUnit.SECONDS));
			assertEquals("message|{\"default\":\"hi\"}", got.get(0));
			assertEquals("feed|line1\nline2", got.get(1));
		} finally {
			source.close();
			sent.countDown();
			server.stop(0);
		}
		// Checked after close: an onError call recorded before this point would make the count 3.
		assertEquals(2, got.size());
	}
}
