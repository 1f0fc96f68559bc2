package com.drateno.network.call;

import com.drateno.network.HttpHeaders;
import com.drateno.network.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * What one exchange sends: URL, method, headers and body. R is the request's own type, which the
 * setters return; T is the type its answer's body is read into.
 */
public abstract class Request<R extends Request<R, T>, T> {
    private final String url;
    private final HttpMethod method;
    private final HttpHeaders headers = new HttpHeaders();
    private InputStream body;
    private String contentType;

    protected Request(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public R addHeader(String name, String value) {
        headers.add(name, value);
        // The cast holds as long as a subclass names itself as R, as HttpRequest does.
        return (R) this;
    }

    /**
     * The text is sent as UTF-8.
     */
    public R setRequestBody(String body, String contentType) {
        // A null body string throws here.
        return setRequestBody(new ByteArrayInputStream(body.getBytes(Charset.forName("UTF-8"))), contentType);
    }

    @SuppressWarnings("unchecked")
    public R setRequestBody(InputStream body, String contentType) {
        // The stream is read to its end and closed when sent, so the body goes out once.
        this.body = body;
        this.contentType = contentType;
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public InputStream getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Reads the answer's body into T.
     */
    public abstract T parseResponse(byte[] body);
}
