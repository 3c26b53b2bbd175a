/*
 * Volley's multipart request: getBody builds one part per param between boundary lines,
 * getBodyContentType announces that same boundary, and the reply goes to the listener unparsed,
 * with cache headers read by HttpHeaderParser.
 */
package cyrivan.in.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A request that sends the params of getParams() as a multipart/form-data body and hands the raw
 * NetworkResponse to the listener. Volley asks for a body only on POST and PUT, so a GET sends none.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";

    /**
     * Fixed once per instance, so the header and every getBody call use the same delimiter.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        StringBuilder body = new StringBuilder();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each part is a delimiter line, the disposition header, a blank line and the
                // value; for example {a=1} with boundary B gives "--B", "Content-Disposition:
                // form-data; name="a"", "" and "1", each ending in CRLF.
                body.append("--").append(boundary).append(LINE_END)
                        .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END)
                        .append(LINE_END)
                        .append(entry.getValue()).append(LINE_END);
            }
        }
        // The closing delimiter ends with an extra "--"; with null or empty params this line is
        // the whole body.
        body.append("--").append(boundary).append("--").append(LINE_END);
        return body.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Nothing is parsed: the whole NetworkResponse is the result, so the listener reads
        // status, headers and bytes itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
