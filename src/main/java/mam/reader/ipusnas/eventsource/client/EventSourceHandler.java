/*
 * Callbacks an event stream client calls on connect, for each named message, and on error.
 */
package mam.reader.ipusnas.eventsource.client;

public interface EventSourceHandler {
	void onConnect() throws Exception;

	void onMessage(String event, MessageEvent message) throws Exception;

	void onError(Throwable t);
}
