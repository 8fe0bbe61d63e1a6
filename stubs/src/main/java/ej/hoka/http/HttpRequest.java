// Stand-in for the embedded VM's ej.hoka.http.HttpRequest: a received request (no part of it is read here).
package ej.hoka.http;

public class HttpRequest {
}
