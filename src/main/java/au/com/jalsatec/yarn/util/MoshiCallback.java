package au.com.jalsatec.yarn.util;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import timber.log.Timber;

/**
 * Decodes a JSON response body into the given class and hands the result on; a JSON null hands on
 * null. Failed requests and unreadable bodies are logged and hand on nothing.
 */
public class MoshiCallback<T> implements Callback {

    private static final Moshi MOSHI = new Moshi.Builder().build();

    private final JsonAdapter<T> adapter;
    private final HackerNewsClient.DownloadListener<T> listener;

    public MoshiCallback(Class<T> type, HackerNewsClient.DownloadListener<T> listener) {
        this.adapter = MOSHI.adapter(type);
        this.listener = listener;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        Timber.e(e.getMessage());
    }

    @Override
    public void onResponse(Response response) throws IOException {
        T result;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + response.request().urlString());
            }
            result = adapter.fromJson(response.body().source());
        } catch (IOException | RuntimeException e) {
            Timber.e(e.getMessage());
            return;
        } finally {
            response.body().close();
        }
        listener.onResult(result);
    }
}
