// Stand-in for the embedded VM's ej.hoka.http.HttpRequest: the method and URI of a received request.
package ej.hoka.http;

public class HttpRequest {

	private final String method;
	private final String uri;

	public HttpRequest(String method, String uri) {
		this.method = method;
		this.uri = uri;
	}

	public String getMethod() {
		return this.method;
	}

	public String getURI() {
		return this.uri;
	}
}
