// Stand-in for the embedded VM's ej.hoka.http.requesthandler.RequestHandler.
package ej.hoka.http.requesthandler;

import ej.hoka.http.HttpRequest;
import ej.hoka.http.HttpResponse;

public interface RequestHandler {

	void process(HttpRequest request, HttpResponse response);
}
