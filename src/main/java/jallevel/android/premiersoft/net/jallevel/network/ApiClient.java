/*
 * Builds Retrofit clients that share one base URL, Gson JSON conversion, coroutine and RxJava2
 * call adapters, and an OkHttp client with an HttpInterceptor and 30-second read and connect
 * timeouts. The no-argument getClient caches one instance whose interceptor adds the user's bearer
 * token. getClient(Boolean) builds a new client on every call and lets the caller leave that
 * header out. parseToRequestBody turns a JSON string into a request body for those clients.
 */
package jallevel.android.premiersoft.net.jallevel.network;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Filled on the first call to getClient() and reused afterwards, so the URL property is read
     * only once for this instance.
     */
    private static Retrofit retrofit = null;

    /**
     * The system property jallevel.api.url points the app at another backend, such as the
     * stand-in in stubs/; without it the app's own URL is used.
     */
    private static String url(){
            return  System.getProperty("jallevel.api.url", "https://api.food-app.example");
    }

    public static Retrofit getClient(Boolean isClientApi) {

        // The flag is passed on as HttpInterceptor's noAuth, so true sends requests without an
        // Authorization header.
        OkHttpClient okHttpClient = getOkHttpClient(isClientApi);

        return new Retrofit.Builder()
                .baseUrl(url())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.newThread()))
                .client(okHttpClient)
                .build();
    }


    public static Retrofit getClient() {

        if (retrofit == null) {

            retrofit = new Retrofit.Builder()
                    .baseUrl(url())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.newThread()))
                    .client(getOkHttpClient())
                    .build();
        }
        return retrofit;
    }

    private static OkHttpClient getOkHttpClient(Boolean isClientApi) {

        return new OkHttpClient.Builder()
                .addInterceptor(new HttpInterceptor(isClientApi))
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    private static OkHttpClient getOkHttpClient() {

        return new OkHttpClient.Builder()
                .addInterceptor(new HttpInterceptor(false))
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static RequestBody parseToRequestBody(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }
}
