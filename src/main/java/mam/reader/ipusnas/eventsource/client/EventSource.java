/*
 * Reads lines from one HTTP connection on a daemon thread, collecting field lines until a blank
 * line ends an event, and dispatches only events that had data. close can come from any thread.
 * The volatile flag stops the loop, and the connection, shared through a volatile field, is
 * disconnected to unblock a waiting read. Each connect call opens a single connection, and nothing
 * here reconnects after it ends.
 */
package mam.reader.ipusnas.eventsource.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * A server-sent events client: connect() reads the stream on its own thread and hands each event
 * (its "event:" name, default "message", and its joined "data:" lines) to the handler, until close().
 */
public class EventSource {
	final URI uri;
	final EventSourceHandler handler;
	volatile HttpURLConnection connection;
	volatile boolean closed;

	public EventSource(URI uri, EventSourceHandler handler) {
		this.uri = uri;
		this.handler = handler;
	}

	public void connect() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				read();
			}
		}, "EventSource " + uri);
		// A daemon thread, so an open stream doesn't keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	public void close() {
		closed = true;
		HttpURLConnection c = connection;
		if (c != null) c.disconnect();
	}

	void read() {
		try {
			HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
			connection = c;
			// Covers close having run before the connection was stored: that close saw no
			// connection to disconnect, so the one just opened is left unused here.
			if (closed) return;
			c.setRequestProperty("Accept", "text/event-stream");
			// Zero means no read timeout, so a quiet stream waits indefinitely until data arrives
			// or close disconnects it.
			c.setReadTimeout(0);
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + c.getResponseCode() + " from " + uri);
			handler.onConnect();
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
			String line, event = "message";
			StringBuilder data = null;
			// closed is only checked between lines; a readLine that is blocked ends when close
			// disconnects, and the exception that follows is not reported because closed is
			// already set.
			while (!closed && (line = in.readLine()) != null) {
				if (line.isEmpty()) {
					// A blank line ends an event; an event without any data line is dropped, and
					// the event name resets to "message" in both cases.
					if (data != null) dispatch(event, data.toString());
					event = "message";
					data = null;
				} else if (!line.startsWith(":")) {
					int colon = line.indexOf(':');
					// Lines starting with ":" never get here; a line without a colon is a field
					// whose value is empty.
					String field = colon < 0 ? line : line.substring(0, colon);
					String value = colon < 0 ? "" : line.substring(colon + 1);
					// Only one leading space is stripped; for example "data:  x" gives " x".
					if (value.startsWith(" ")) value = value.substring(1);
					// Several data lines are joined with newlines; for example "data: a" followed
					// by "data: b" gives "a\nb".
					if (field.equals("data")) data = data == null ? new StringBuilder(value) : data.append('\n').append(value);
					else if (field.equals("event")) event = value;
				}
			}
			// An event with no blank line after it when the stream ends is never dispatched.
			in.close();
		} catch (Exception e) {
			// Errors after close, including the one caused by disconnecting, are not reported.
			if (!closed) handler.onError(e);
		}
	}

	void dispatch(String event, String data) {
		try {
			// An exception thrown by the handler goes to onError and does not end the read loop.
			handler.onMessage(event, new MessageEvent(data));
		} catch (Exception e) {
			handler.onError(e);
		}
	}
}
