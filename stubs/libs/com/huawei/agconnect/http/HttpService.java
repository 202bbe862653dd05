// Stand-in for AGConnect's HttpService (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.http;

import android.content.Context;

import com.huawei.async.tasks.Task;
import com.huawei.async.tasks.TaskCompletionSource;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Runs requests on an OkHttpClient. execute sends the request in the background; its Task gets
 * the response (whatever its HTTP code), or an HttpException when the request fails on the way.
 */
public class HttpService {
    private final OkHttpClient client;

    private HttpService(OkHttpClient client) {
        this.client = client;
    }

    /**
     * The service for one caller's context (the client is the same).
     */
    public HttpService create(Context context) {
        return this;
    }

    public Task<HttpResponse> execute(HttpRequest request) {
        final TaskCompletionSource<HttpResponse> result = new TaskCompletionSource<>();
        try {
            client.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    result.setException(new HttpException(e.getMessage(), e, true));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        result.setResult(new HttpResponse(response));
                    } catch (IOException e) {
                        result.setException(new HttpException(e.getMessage(), e, true));
                    } finally {
                        response.close();
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            result.setException(new HttpException(e.getMessage(), e, false));
        }
        return result.getTask();
    }

    public static class Builder {
        private OkHttpClient client;

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public HttpService build() {
            return new HttpService(client != null ? client : new OkHttpClient());
        }
    }
}
