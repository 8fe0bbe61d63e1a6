// Stand-in for the embedded VM's ej.hoka.http.HttpResponse: status line, MIME type and body a handler sets.
package ej.hoka.http;

public class HttpResponse {

	private String status = "200 OK";
	private String mimeType = "text/plain";
	private String data = "";

	/**
	 * @param status
	 *            code and reason, such as "404 Not Found"
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getStatus() {
		return this.status;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public String getData() {
		return this.data;
	}
}
