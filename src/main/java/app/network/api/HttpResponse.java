package app.network.api;

/**
 * A class to store the results of an HTTP call.
 */
public class HttpResponse {
    /**
     * HTTP response code.
     */
    public final int code;

    /**
     * Response body
     */
    public final String body;

    /**
     * Public constructor.
     *
     * @param code Response code
     * @param body Response body
     */
    public HttpResponse(int code, String body) {
        // Immutable pair. The code is either the server status or a value set locally by
        // HttpTask.post when the request fails.
        this.code = code;
        this.body = body;
    }

    /**
     * Return the response body
     *
     * @return A String containing the response body
     */
    public String getBody() {
        return body;
    }

    /**
     * Return the response code
     *
     * @return An int with the response code
     */
    public int getCode() {
        return code;
    }
}
