/*
 * Logs each call's method, URL, body size, headers and response size. It adds a JSON Content-Type
 * header and, unless noAuth is set, a bearer token from MainRepository's current authentication.
 * It reads the whole response body to measure it, then returns a copy of the response whose new
 * body holds the same text, so later stages such as Retrofit's converters can still read it.
 */
package jallevel.android.premiersoft.net.jallevel.network;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken;
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpInterceptor implements Interceptor {

    private static final String TAG_HEADERS = "ApiRequestHeaders";
    private static final String TAG_REQUEST = "ApiRequest";
    private static final String TAG_RESPONSE = "ApiResponse";
    private static final String TAG_ERROR = "ApiError";
    private static final String TAG = "HttpInterceptor";
    /**
     * True skips the Authorization header; ApiClient passes its isClientApi flag here.
     */
    private Boolean noAuth;

    public HttpInterceptor(Boolean noAuth) {
        this.noAuth = noAuth;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {

        Request request = chain.request();
        Log.i(TAG_REQUEST, String.format("%s: %s", request.method(), request.url().toString()));

        if (request.body() != null) {
            // OkHttp reports -1 here when the body's length is not known in advance.
            Log.i(TAG_REQUEST, String.format("body: %d bytes", request.body().contentLength()));
        }

        // Rebuilt before the header log so that the added headers appear in it.
        request = this.newRequest(request);
        // the bearer token is kept out of the log
        Log.i(TAG_HEADERS, request.headers().newBuilder().removeAll("Authorization").build().toString());

        Response response = chain.proceed(request);

        ResponseBody responseBody = response.body();

        if (responseBody == null) {
            Log.e(TAG, "Null response body");
            return null;
        }

        // string() reads the body to the end and closes it, which is why a new body is built from
        // this text below.
        String responseString = responseBody.string();
        Log.i(TAG_RESPONSE, String.format("%d: %d chars", response.code(), responseString.length()));

        if (!response.isSuccessful()) {
            Log.e(TAG_ERROR, String.format("%d %s", response.code(), response.message()));
        }

        return response
                .newBuilder()
                .body(ResponseBody.create(responseBody.contentType(), responseString))
                .build();
    }

    private Request newRequest(Request request) {

        Request.Builder builder = request.newBuilder();

        builder.addHeader("Content-Type", "application/json");

        if (noAuth) return builder.build();

        // Fetched on every request, so a token set after the client was built is used without
        // rebuilding the client; a null authentication or an empty token leaves the header out.
        UserToken authentication = MainRepository.get().getAuthentication();

        if (authentication != null) {

            String token = authentication.getToken();
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("Authorization", "Bearer " + token);
            }
        }
        return builder.build();
    }
}
