// Stands in for the Facebook SDK's com.facebook.CallbackManager (the stand-in sign-in starts no activity, so no result is its own).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> false;
		}
	}
}
