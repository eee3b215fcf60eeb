// Stands in for the Facebook SDK's com.facebook.GraphResponse.
package com.facebook;

public class GraphResponse {

	final FacebookException error;

	GraphResponse(FacebookException error) {
		this.error = error;
	}

	public FacebookException getError() {
		return error;
	}
}
