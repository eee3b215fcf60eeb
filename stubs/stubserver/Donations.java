// Stands in for the iPusnas backend's endpoints for notes, the donation box, donation orders and the IonPay payment page (billing: answers unpaid).
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Donations {

	static void routes(StandInServer s) {
		s.on("notes", r -> {
			State.User u = r.user();
			List<State.Note> mine = new ArrayList<>();
			for (State.Note n : s.state.notes) if (n.userId == u.id) mine.add(n);
			mine.sort((a, b) -> Long.compare(b.modified, a.modified));
			return s.page(r, mine, n -> StandInServer.json(() -> new JSONObject().put("Note", noteJson(n))), false);
		});
		s.on("notes/add", r -> {
			State.User u = r.user();
			if (r.get("title").trim().isEmpty() || r.get("note").trim().isEmpty()) throw new StandInServer.Fail(400, "Judul dan isi catatan harus diisi");
			return new JSONObject().put("Note", noteJson(s.state.note(u.id, r.get("title"), r.get("note"))));
		});
		s.on("notes/edit", r -> {
			State.Note n = note(s, r);
			if (r.get("title").trim().isEmpty() || r.get("note").trim().isEmpty()) throw new StandInServer.Fail(400, "Judul dan isi catatan harus diisi");
			n.title = r.get("title");
			n.text = r.get("note");
			n.modified = System.currentTimeMillis();
			return new JSONObject().put("Note", noteJson(n));
		});
		s.on("notes/delete", r -> {
			State.Note n = note(s, r);
			s.state.notes.remove(n);
			return new JSONObject().put("Note", noteJson(n));
		});
	}

	/** the signed-in user's note of note_id */
	static State.Note note(StandInServer s, StandInServer.Req r) throws StandInServer.Fail {
		State.User u = r.user();
		for (State.Note n : s.state.notes) if (n.userId == u.id && String.valueOf(n.id).equals(r.get("note_id").trim())) return n;
		throw new StandInServer.Fail(404, "Catatan tidak ditemukan");
	}

	static JSONObject noteJson(State.Note n) throws org.json.JSONException {
		return new JSONObject().put("id", n.id).put("user_id", n.userId).put("title", n.title).put("note", n.text)
				.put("created", State.date(n.created)).put("modified", State.date(n.modified)).put("elapsed_time", ago(n.modified));
	}

	/** how long ago, as the app shows it */
	static String ago(long t) {
		long m = Math.max(0, System.currentTimeMillis() - t) / 60000;
		if (m < 1) return "Baru saja";
		if (m < 60) return m + " menit yang lalu";
		if (m < 24 * 60) return m / 60 + " jam yang lalu";
		return m / (24 * 60) + " hari yang lalu";
	}
}
