// A small replacement of the Fast Android Networking API (com.androidnetworking) for this build, over OkHttp.
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONArrayRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request. The getAs... methods run it on a background thread and call the listener on
 * the main thread; the executeFor... methods run it on the calling thread. A status >= 400 is an
 * error, except for the listeners that receive the OkHttp response, which get every status.
 * A header or parameter given a null value is left out.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ANRequest<T extends ANRequest> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ANRequest");
        thread.setDaemon(true);
        return thread;
    });

    private final int method;
    private final HttpUrl url;
    private final Object tag;
    private final Headers headers;
    private final RequestBody requestBody;
    private UploadProgressListener uploadProgressListener;
    private Consumer<ANError> errorListener;

    public ANRequest(GetRequestBuilder<?> builder) {
        this(builder.parts, null);
    }

    public ANRequest(PostRequestBuilder<?> builder) {
        this(builder.parts, builder.body());
    }

    public ANRequest(MultiPartBuilder<?> builder) {
        this(builder.parts, builder.body.build());
    }

    private ANRequest(Parts parts, RequestBody body) {
        method = parts.method;
        url = parts.url.build();
        tag = parts.tag;
        headers = parts.headers.build();
        requestBody = body;
    }

    /** One of the Method constants. */
    public int getMethod() {
        return method;
    }

    /** The full address, query parameters included. */
    public String getUrl() {
        return url.toString();
    }

    public Object getTag() {
        return tag;
    }

    /** The body that is sent: null for GET, an empty form when nothing was added. */
    public RequestBody getRequestBody() {
        return requestBody;
    }

    public T setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return (T) this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        submit(listener::onError, false, (r, b) -> new JSONObject(text(r, b)), (r, v) -> listener.onResponse(v));
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        submit(listener::onError, false, (r, b) -> new JSONArray(text(r, b)), (r, v) -> listener.onResponse(v));
    }

    public void getAsString(StringRequestListener listener) {
        submit(listener::onError, false, ANRequest::text, (r, v) -> listener.onResponse(v));
    }

    public void getAsBitmap(BitmapRequestListener listener) {
        submit(listener::onError, false, (r, b) -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (bitmap == null) throw new IOException("not an image");
            return bitmap;
        }, (r, v) -> listener.onResponse(v));
    }

    public void getAsOkHttpResponse(OkHttpResponseListener listener) {
        submit(listener::onError, true, (r, b) -> r, (r, v) -> listener.onResponse(r));
    }

    /** A status below 400 comes to onResponse, with the body as a JSON array, or null where it is not one. */
    public void getAsOkHttpResponseAndJSONArray(OkHttpResponseAndJSONArrayRequestListener listener) {
        // In this stub, a body that is not JSON gives onResponse a null, here and in
        // getAsOkHttpResponseAndJSONObject. The library instead sends such a body to onError as a
        // parse error.
        submit(listener::onError, false, (r, b) -> {
            try {
                return new JSONArray(text(r, b));
            } catch (JSONException e) {
                return null;
            }
        }, listener::onResponse);
    }

    /** A status below 400 comes to onResponse, with the body as a JSON object, or null where it is not one. */
    public void getAsOkHttpResponseAndJSONObject(OkHttpResponseAndJSONObjectRequestListener listener) {
        submit(listener::onError, false, (r, b) -> {
            try {
                return new JSONObject(text(r, b));
            } catch (JSONException e) {
                return null;
            }
        }, listener::onResponse);
    }

    /** Runs on the calling thread; a status >= 400 is an error. */
    public ANResponse<String> executeForString() {
        return perform(false, ANRequest::text);
    }

    /** Runs on the calling thread; every status is a success. */
    public ANResponse<Response> executeForOkHttpResponse() {
        return perform(true, (r, b) -> r);
    }

    /** Called on the main thread with every error of a getAs... call. */
    public void deliverError(ANError anError) {
        if (errorListener != null) errorListener.accept(anError);
    }

    private interface Parser<R> {
        R parse(Response response, byte[] body) throws Exception;
    }

    private interface Receiver<R> {
        void receive(Response response, R value);
    }

    private <R> void submit(Consumer<ANError> onError, boolean everyStatus, Parser<R> parser, Receiver<R> receiver) {
        errorListener = onError;
        EXECUTOR.execute(() -> {
            ANResponse<R> result = perform(everyStatus, parser);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result.isSuccess()) receiver.receive(result.getOkHttpResponse(), result.getResult());
                else deliverError(result.getError());
            });
        });
    }

    /** Sends the request and reads the whole body, so the response handed out can be read again. */
    private <R> ANResponse<R> perform(boolean everyStatus, Parser<R> parser) {
        Response response;
        byte[] body;
        try {
            RequestBody sent = requestBody;
            if (sent != null && uploadProgressListener != null) sent = withProgress(sent, uploadProgressListener);
            response = CLIENT.newCall(new Request.Builder().url(url).headers(headers)
                    .method(Method.NAMES[method], sent).build()).execute();
            ResponseBody raw = response.body();
            body = raw.bytes();
            response = response.newBuilder().body(ResponseBody.create(raw.contentType(), body)).build();
        } catch (IOException e) {
            return new ANResponse<>(null, new ANError("connectionError", 0, null, e), null);
        }
        if (!everyStatus && response.code() >= 400) {
            return new ANResponse<>(null,
                    new ANError("responseFromServerError", response.code(), text(response, body), null), response);
        }
        try {
            return new ANResponse<>(parser.parse(response, body), null, response);
        } catch (Exception e) {
            return new ANResponse<>(null, new ANError("parseError", 0, text(response, body), e), response);
        }
    }

    private static String text(Response response, byte[] body) {
        MediaType type = response.body().contentType();
        return new String(body, type == null ? StandardCharsets.UTF_8 : type.charset(StandardCharsets.UTF_8));
    }

    /** The same body, telling the listener on the main thread how many bytes are written. */
    private static RequestBody withProgress(RequestBody body, UploadProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        long done = written;
                        new Handler(Looper.getMainLooper()).post(() -> listener.onProgress(done, total));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    /** What every builder collects: method, address with its query, tag and headers. */
    static final class Parts {
        final int method;
        final HttpUrl.Builder url;
        final Headers.Builder headers = new Headers.Builder();
        Object tag;

        Parts(int method, String url) {
            this.method = method;
            this.url = HttpUrl.get(url).newBuilder();
        }
    }

    public static class GetRequestBuilder<T extends GetRequestBuilder> {
        final Parts parts;

        public GetRequestBuilder(String url) {
            parts = new Parts(Method.GET, url);
        }

        public T setTag(Object tag) {
            parts.tag = tag;
            return (T) this;
        }

        public T addHeaders(String key, String value) {
            if (value != null) parts.headers.add(key, value);
            return (T) this;
        }

        public T addQueryParameter(String key, String value) {
            if (value != null) parts.url.addQueryParameter(key, value);
            return (T) this;
        }

        public ANRequest<?> build() {
            return new ANRequest<>(this);
        }
    }

    /**
     * Body parameters always go as application/x-www-form-urlencoded, JSON bodies as
     * application/json; a string body takes the content type set here, or text/plain.
     */
    public static class PostRequestBuilder<T extends PostRequestBuilder> {
        final Parts parts;
        private final FormBody.Builder form = new FormBody.Builder();
        private String contentType;
        private String text;
        private String textType;

        public PostRequestBuilder(String url) {
            this(url, Method.POST);
        }

        PostRequestBuilder(String url, int method) {
            parts = new Parts(method, url);
        }

        public T setTag(Object tag) {
            parts.tag = tag;
            return (T) this;
        }

        public T addHeaders(String key, String value) {
            if (value != null) parts.headers.add(key, value);
            return (T) this;
        }

        public T setContentType(String contentType) {
            this.contentType = contentType;
            return (T) this;
        }

        public T addBodyParameter(String key, String value) {
            if (value != null) form.add(key, value);
            return (T) this;
        }

        public T addUrlEncodeFormBodyParameter(String key, String value) {
            return addBodyParameter(key, value);
        }

        public T addJSONObjectBody(JSONObject jsonObject) {
            return jsonObject == null ? (T) this : body(jsonObject.toString(), "application/json; charset=utf-8");
        }

        public T addJSONArrayBody(JSONArray jsonArray) {
            return jsonArray == null ? (T) this : body(jsonArray.toString(), "application/json; charset=utf-8");
        }

        public T addStringBody(String body) {
            return body == null ? (T) this : body(body, null);
        }

        public ANRequest<?> build() {
            return new ANRequest<>(this);
        }

        private T body(String text, String type) {
            this.text = text;
            this.textType = type;
            return (T) this;
        }

        RequestBody body() {
            if (text == null) return form.build();
            // In this stub a JSON body keeps application/json even after setContentType, and a
            // bare string falls back to text/plain. In the library the type set with
            // setContentType wins for both, and a bare string falls back to text/x-markdown.
            String type = textType != null ? textType : contentType != null ? contentType : "text/plain; charset=utf-8";
            return RequestBody.create(MediaType.parse(type), text);
        }
    }

    public static class PutRequestBuilder extends PostRequestBuilder {
        public PutRequestBuilder(String url) {
            super(url, Method.PUT);
        }
    }

    public static class PatchRequestBuilder extends PostRequestBuilder {
        public PatchRequestBuilder(String url) {
            super(url, Method.PATCH);
        }
    }

    public static class DeleteRequestBuilder extends PostRequestBuilder {
        public DeleteRequestBuilder(String url) {
            super(url, Method.DELETE);
        }
    }

    /** A POST sent as multipart/form-data. */
    public static class MultiPartBuilder<T extends MultiPartBuilder> {
        final Parts parts;
        final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            parts = new Parts(Method.POST, url);
        }

        public T setTag(Object tag) {
            parts.tag = tag;
            return (T) this;
        }

        public T addHeaders(String key, String value) {
            if (value != null) parts.headers.add(key, value);
            return (T) this;
        }

        /** The body stays multipart/form-data whatever is given. */
        public T setContentType(String contentType) {
            // The argument is ignored here, whereas the library uses a content type set here as
            // the multipart type.
            return (T) this;
        }

        public T addMultipartParameter(String key, String value) {
            if (value != null) body.addFormDataPart(key, value);
            return (T) this;
        }

        public T addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            body.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            return (T) this;
        }
    }
}
