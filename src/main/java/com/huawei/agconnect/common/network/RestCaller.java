/*
 * Sends one HTTP request through the shared client and exposes the outcome as a Task. request
 * wraps the payload as a converted body when method is 1 and as a plain request otherwise. It runs
 * the request and completes a TaskCompletionSource from a success or failure listener on the
 * default task executor. A successful response yields the body as a String or as a converted
 * object. A non-success response, an HttpException or any other failure ends the task with an
 * exception instead.
 */
package com.huawei.agconnect.common.network;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.credential.internal.ContextHolder;
import com.huawei.agconnect.exception.NetworkException;
import com.huawei.agconnect.exception.ServerException;
import com.huawei.agconnect.http.Converter;
import com.huawei.agconnect.http.HttpException;
import com.huawei.agconnect.http.HttpRequest;
import com.huawei.agconnect.http.HttpResponse;
import com.huawei.agconnect.http.HttpService;
import com.huawei.agconnect.converter.JsonConverterFactory;
import com.huawei.async.tasks.OnFailureListener;
import com.huawei.async.tasks.OnSuccessListener;
import com.huawei.async.tasks.Task;
import com.huawei.async.tasks.TaskCompletionSource;
import com.huawei.async.tasks.TaskExecutors;

import okhttp3.OkHttpClient;

public class RestCaller
{
    /**
     * The same JSON converter encodes request bodies and decodes response bodies.
     */
    private static final Converter.ConverterFactory converter = new JsonConverterFactory();

    public static <Req, Rsp> Task<Rsp> request(final Req req, int method, final Class<Rsp> responseClass)
    {
        // The Context comes from ContextHolder, so it must be set before any call.
        // HttpClientProvider uses it only when it first builds the client.
        final Context context = ContextHolder.getInstance().getContext();
        final TaskCompletionSource<Rsp> task = new TaskCompletionSource<>();

        OkHttpClient client = HttpClientProvider.getClient(context);

        // A new HttpService wrapper is built on each call, but it wraps the same shared OkHttp
        // client every time.
        HttpService agcHttpClient = new HttpService.Builder()
            .client(client)
            .build();

        HttpRequest agcHttpRequest;
        if (method == 1) // Convert the request body with the converter
        {
            agcHttpRequest = new HttpRequest.BodyRequest<Req>(req, converter);
        }
        else
        {
            agcHttpRequest = new HttpRequest.PlainRequest<Req>(req);
        }

        agcHttpClient.create(context).execute(agcHttpRequest).addOnSuccessListener(TaskExecutors.defaultExecutor(), new OnSuccessListener<HttpResponse>()
        {
            @Override
            public void onSuccess(HttpResponse httpResponse)
            {
                if (httpResponse.isSuccessful())
                {
                    Object retVal;

                    // When the caller asks for String, the raw body text is returned and the
                    // converter is skipped.
                    if (String.class.equals(responseClass))
                    {
                        retVal = httpResponse.readBodyString();
                    }
                    else
                    {
                        retVal = httpResponse.readBody(responseClass, converter);
                    }

                    task.setResult((Rsp)retVal);
                }
                else
                {
                    // The response's message and code go into the exception, so the caller sees
                    // what the server reported instead of a result.
                    ServerException exp = new ServerException(
                        httpResponse.getMessage(),
                        httpResponse.getCode());

                    task.setException(exp);
                }
            }
        }).addOnFailureListener(TaskExecutors.defaultExecutor(), new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                if (exception instanceof HttpException)
                {
                    // The retry hint is passed as an int: 1 when the HttpException reports that a
                    // retry may help, 0 otherwise.
                    int shouldRetry = ((HttpException)exception).shouldRetry() ? 1 : 0;
                    NetworkException exp = new NetworkException(
                        Log.getStackTraceString(exception), shouldRetry);

                    task.setException(exp);
                }
                else
                {
                    // Any failure that is not an HttpException becomes a ServerException with the
                    // fixed code 2 and the stack trace as its message.
                    ServerException exp = new ServerException(
                        Log.getStackTraceString(exception), 2);

                    task.setException(exp);
                }
            }
        });


        // The task is returned at once and is completed later by one of the two listeners.
        return task.getTask();
    }


}
