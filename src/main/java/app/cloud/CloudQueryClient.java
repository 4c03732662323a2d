package app.cloud;

import android.os.Handler;

import com.app.appscaner.MainApplication;
import com.app.appscaner.model.APPInformation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import d.a0;
import d.d0;
import d.f0;
import d.g0;
import d.j;
import d.j0;
import d.k;
import d.x;
import d.p0.a_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class CloudQueryClient {

    public d0 client;

    public static CloudQueryClient instance;

    public Handler mainHandler = new Handler(MainApplication.context.getMainLooper());

    public CloudQueryClient() {
        a_2 loggingInterceptor = new a_2();
        loggingInterceptor.b_4 = a_2.a_3.BODY;
        d0.b_2 builder = new d0.b_2();
        builder.y = Util.checkDuration("timeout", 3L, TimeUnit.SECONDS);
        builder.A = Util.checkDuration("timeout", 10L, TimeUnit.SECONDS);
        builder.z = Util.checkDuration("timeout", 20L, TimeUnit.SECONDS);
        builder.e.add(loggingInterceptor);
        client = new d0(builder);
    }

    public void queryVirusInfo(List<APPInformation> list, final QueryCallback<HashMap<String, String>> callback) {
        List<String> encodeStrs = new ArrayList<>();
        List<String> encodeValues = new ArrayList<>();
        String json = new Gson().toJson(list);
        if (json == null) {
            throw new NullPointerException("value == null");
        } else {
            encodeStrs.add(a0.c("data", " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
            encodeValues.add(a0.c(json, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
        }
        x formBody = new x(encodeStrs, encodeValues);
        g0.a_2 builder = new g0.a_2();
        String url = "http://scan.service.example/query";
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:p://scan.service.example/query";
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:://scan.service.example/query";
        }
        a0.a_2 urlBuilder = new a0.a_2();
        urlBuilder.d(null, url);
        a0 build = urlBuilder.a();
        builder.d(build);
        builder.c("POST", formBody);
        g0 request = builder.a();
        f0.c(this.client, request, false).a(new k() {

            @Override
            public void onFailure(j call, final IOException e) {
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
            public void onResponse(j call, final j0 response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> yourClassList =
                                    new Gson().fromJson(response.h.string(), new TypeToken<HashMap<String, String>>() {
                                    }.getType());

                            if (callback != null) {
                                callback.onSuccess(yourClassList);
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
