/*
 * Holds a queue entry's numeric id, which ParseQueue reads from the "id" key of a JSON object.
 */
package mam.reader.ipusnas.model.book;

import mam.reader.ipusnas.util.Parse;

import org.json.JSONObject;

public class Queue {
	public static String ID = "id";

	long id;

	public long getId() {
		return id;
	}

	public static Queue ParseQueue(JSONObject json) {
		Queue queue = new Queue();
		queue.id = Parse.getLong(json, ID);
		return queue;
	}
}
