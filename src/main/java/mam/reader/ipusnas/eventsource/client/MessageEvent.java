/*
 * Holds the data text of one received stream message, fixed at construction.
 */
package mam.reader.ipusnas.eventsource.client;

public class MessageEvent {
	public final String data;

	public MessageEvent(String data) {
		this.data = data;
	}
}
