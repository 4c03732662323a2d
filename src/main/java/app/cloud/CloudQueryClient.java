/*
 * Sends a list of app records to a remote scan service and returns the reply as a string-to-string
 * map. The constructor builds one OkHttp client with short timeouts and full-body logging.
 * queryVirusInfo serialises the list with Gson, posts it as a single form field and enqueues the
 * call, so the network work runs off the calling thread. Both the failure and the response path
 * are re-posted through a handler on the application's main looper, so the callback always runs on
 * the main thread.
 */
package app.cloud;

import android.os.Handler;

import com.app.appscaner.MainApplication;
import com.app.appscaner.model.APPInformation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class CloudQueryClient {

    public OkHttpClient client;

    public static CloudQueryClient instance;

    /**
     * Created in a field initializer that reads MainApplication.instance, so the application
     * object must already exist when this client is constructed.
     */
    public Handler mainHandler = new Handler(MainApplication.instance.getMainLooper());

    public CloudQueryClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connecting gives up after 3 s, sending the body after 10 s and each read after 20 s; a
        // timeout reaches onFailure as an IOException.
        builder.connectTimeout(3L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.addInterceptor(loggingInterceptor);
        client = builder.build();
    }

    public void queryVirusInfo(List<APPInformation> list, final QueryCallback<HashMap<String, String>> callback) {
        FormBody.Builder form = new FormBody.Builder();
        // The whole list becomes one JSON array string, sent URL-encoded in the form field named
        // data.
        String json = new Gson().toJson(list);
        form.add("data", json);
        FormBody formBody = form.build();
        Request.Builder builder = new Request.Builder();
        String url = "https://scan.service.example/query";
        builder.url(url);
        builder.method("POST", formBody);
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // The exception message, which may be null, is handed to the callback on the main
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The body is read in full on the main thread and parsed as a JSON
                            // object of strings; malformed JSON throws and goes to onError, while
                            // an empty body parses to null and is passed to onSuccess unchanged.
                            HashMap<String, String> verdicts =
                                    new Gson().fromJson(response.body().string(), new TypeToken<HashMap<String, String>>() {
                                    }.getType());

                            if (callback != null) {
                                callback.onSuccess(verdicts);
                            }
                        } catch (Exception e) {
                            callback.onError(e.getMessage());
                        }
                    }
                });
            }
        });
    }

}
