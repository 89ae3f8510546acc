// Stand-in for Fast Android Networking's request and its builders (com.androidnetworking.common.ANRequest).
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {

    /** The client given to AndroidNetworking.initialize. */
    public static OkHttpClient client;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<ANRequest> RUNNING = new ArrayList<>();
    /** The client this request was made under: a later initialize (a new app process) drops its answers. */
    private final OkHttpClient owner = client;

    private final Request.Builder request;
    private final Object tag;
    private final OkHttpClient ownClient;
    private final File downloadFile;
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;
    private Call call;
    private ErrorListener onError;
    private final AtomicBoolean done = new AtomicBoolean();
    private volatile boolean cancelled;

    private ANRequest(Request.Builder request, Object tag, OkHttpClient ownClient, File downloadFile) {
        this.request = request;
        this.tag = tag;
        this.ownClient = ownClient;
        this.downloadFile = downloadFile;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    public void getAsString(StringRequestListener listener) {
        start(response -> {
            String body = response.body().string();
            return () -> listener.onResponse(body);
        }, listener::onError);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        start(response -> {
            String body = response.body().string();
            try {
                JSONObject json = new JSONObject(body);
                return () -> listener.onResponse(json);
            } catch (JSONException e) {
                ANError error = new ANError(0, body, "parseError", response, e);
                return () -> listener.onError(error);
            }
        }, listener::onError);
    }

    public void startDownload(DownloadListener listener) {
        start(response -> {
            downloadFile.getParentFile().mkdirs();
            long total = response.body().contentLength();
            long read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(downloadFile)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    long soFar = read;
                    if (downloadProgressListener != null) {
                        MAIN.post(() -> { if (owner == client) downloadProgressListener.onProgress(soFar, total); });
                    }
                }
            }
            return listener::onDownloadComplete;
        }, listener::onError);
    }

    private interface Answer {
        Runnable read(Response response) throws IOException;
    }

    private interface ErrorListener {
        void onError(ANError error);
    }

    private void start(Answer answer, ErrorListener onError) {
        OkHttpClient http = client;
        if (ownClient != null) {
            // A request's own client still goes through the app-wide interceptors (e.g. the api.base one).
            OkHttpClient.Builder builder = ownClient.newBuilder();
            for (Interceptor interceptor : client.interceptors()) {
                if (!builder.interceptors().contains(interceptor)) builder.addInterceptor(interceptor);
            }
            http = builder.build();
        }
        this.onError = onError;
        call = http.newCall(request.build());
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(() -> onError.onError(new ANError(0, null, "connectionError", null, e)));
            }

            @Override
            public void onResponse(Call c, Response response) {
                Runnable result;
                try (Response r = response) {
                    if (r.code() >= 400) {
                        ANError error = new ANError(r.code(), r.body().string(), "responseFromServerError", r, null);
                        result = () -> onError.onError(error);
                    } else {
                        result = answer.read(r);
                    }
                } catch (IOException e) {
                    result = () -> onError.onError(new ANError(0, null, "connectionError", response, e));
                }
                deliver(result);
            }
        });
    }

    /** Runs the answer once on the main thread; after a cancel only the cancel error is delivered. */
    private void deliver(Runnable result) {
        MAIN.post(() -> {
            if (owner != client || (cancelled && result != cancelResult) || !done.compareAndSet(false, true)) return;
            synchronized (RUNNING) {
                RUNNING.remove(this);
            }
            result.run();
        });
    }

    private final Runnable cancelResult = () -> onError.onError(new ANError(0, null, "requestCancelledError", null, null));

    public static void cancelByTag(Object tag) {
        List<ANRequest> matching = new ArrayList<>();
        synchronized (RUNNING) {
            for (ANRequest r : RUNNING) {
                if (tag != null && tag.equals(r.tag)) matching.add(r);
            }
        }
        for (ANRequest r : matching) {
            r.cancelled = true;
            r.call.cancel();
            r.deliver(r.cancelResult);
        }
    }

    /** Counts the bytes of a request body as they are written and reports them on the main thread. */
    private RequestBody withUploadProgress(RequestBody body) {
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
                        long soFar = written;
                        if (uploadProgressListener != null) {
                            MAIN.post(() -> { if (owner == client) uploadProgressListener.onProgress(soFar, total); });
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    public static class GetRequestBuilder {
        final String url;
        Object tag;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * The priority is ignored in this stub, so requests run in whatever order OkHttp's
         * dispatcher takes them; Fast Android Networking uses the priority to order requests that
         * are waiting in its executor.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public GetRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).tag(tag), tag, null, null);
        }
    }

    public static class PostRequestBuilder {
        final String url;
        Object tag;
        final Map<String, String> body = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            body.put(key, value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            if (params != null) body.putAll(params);
            return this;
        }

        /**
         * Priority is ignored here as well, unlike the library, which orders queued requests by
         * it.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ANRequest build() {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : body.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) form.add(e.getKey(), e.getValue());
            }
            return new ANRequest(new Request.Builder().url(url).post(form.build()).tag(tag), tag, null, null);
        }
    }

    public static class MultiPartBuilder {
        final String url;
        Object tag;
        OkHttpClient okHttpClient;
        final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            parts.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            return this;
        }

        public MultiPartBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        /**
         * Priority is ignored for uploads too, unlike the library, which orders queued requests by
         * it.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ANRequest build() {
            Request.Builder request = new Request.Builder().url(url).tag(tag);
            ANRequest anRequest = new ANRequest(request, tag, okHttpClient, null);
            request.post(anRequest.withUploadProgress(parts.build()));
            return anRequest;
        }
    }

    public static class DownloadBuilder {
        final String url;
        final File file;
        Object tag;
        CacheControl cacheControl;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public DownloadBuilder doNotCacheResponse() {
            cacheControl = new CacheControl.Builder().noStore().build();
            return this;
        }

        /**
         * Priority is ignored for downloads too, unlike the library, which orders queued requests
         * by it.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ANRequest build() {
            Request.Builder request = new Request.Builder().url(url).tag(tag);
            if (cacheControl != null) request.cacheControl(cacheControl);
            return new ANRequest(request, tag, null, file);
        }
    }
}
