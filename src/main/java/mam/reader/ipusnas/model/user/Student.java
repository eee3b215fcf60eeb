package mam.reader.ipusnas.model.user;

import org.json.JSONObject;

// Profile only carries the "Student" list; no caller reads its fields
public class Student {

	public static Student parse(JSONObject json) {
		return new Student();
	}
}
