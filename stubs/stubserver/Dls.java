// Stands in for the library's local DLS server's own sign-in: login-switch, which moves a session between the online server and the DLS.
package stubserver;

import org.json.JSONObject;

class Dls {

	static void routes(StandInServer s) {
		// the token of the other side signs the same user in on this one; a DLS account with its own password asks for it (400)
		s.on("users/login-switch", r -> {
			State.User u = s.state.userOf(r.get("access_token"), !r.dls);
			if (u == null) throw new StandInServer.Fail(401, "Invalid access token");
			if (r.dls && u.dlsPassword != null && !u.dlsPassword.equals(r.get("password")))
				throw new StandInServer.Fail(400, "Masukkan kata sandi akun " + s.state.libraries(true).get(0).name);
			return s.state.tokenJson(u, s.state.issueToken(u, r.dls))
					.put("User", new JSONObject().put("id", u.id).put("username", u.email).put("name", u.name));
		});
	}
}
