/*
 * Wraps the outcome of an API call as a success with optional data, or as an error carrying a
 * status code and an Exception whose message is meant for display. Error factories turn a Retrofit
 * HttpException into its HTTP code plus the error body's display_message, keep other exceptions
 * unchanged with code 404, or build messages from raw error text. The message resolver tries
 * several JSON shapes of the server's error body, then the raw text, then a localized string per
 * HTTP status. It loads those strings through the Application held by ApplicationLiveData, so that
 * value must be set before errors are resolved.
 */
package jallevel.android.premiersoft.net.jallevel.network;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jallevel.android.premiersoft.net.jallevel.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class ApiResponse<T> {

    public enum Status {SUCCESS, ERROR}

    @Nullable
    public T data;
    @Nullable
    public Exception exception;
    @NonNull
    private final Status status;
    /**
     * 200 for every success, the server's code for HttpException errors, 404 for other exceptions
     * and -1 for errors built from text.
     */
    private int code;

    private ApiResponse(@NonNull Status status, int code, @Nullable T data, @Nullable Exception exception) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.exception = exception;
    }

    public static <T> ApiResponse<T> success() {
        return new ApiResponse<>(Status.SUCCESS, 200, null, null);
    }

    public static <T> ApiResponse<T> success(@Nullable T data) {
        return new ApiResponse<>(Status.SUCCESS, 200, data, null);
    }


    public static boolean isSuccess(ApiResponse response) {

        return (response != null && response.status == Status.SUCCESS);
    }

    /**
     * Success with usable data: a List must have at least one element, while any other value,
     * including null, counts as present; for example success(emptyList) gives false and
     * success(null) gives true.
     */
    public static boolean hasData(@Nullable ApiResponse response) {
        boolean hasData = false;

        if (response != null) {
            boolean dataIsNotEmpty = !(response.data instanceof List) ||
                    ((List<?>) response.data).size() > 0;
            hasData = isSuccess(response) && dataIsNotEmpty;
        }
        return hasData;
    }

    /**
     * The given text becomes the exception message unchanged, with code -1.
     */
    public static <T> ApiResponse<T> error(@Nullable String msg) {
        return new ApiResponse<>(Status.ERROR, -1, null, new Exception(msg));
    }

    public static <T> ApiResponse<T> error(@Nullable HttpException exception) {
        // A non-null HttpException takes this branch, keeping its HTTP code and using the
        // display_message of its error body.
        if (exception instanceof HttpException) {
            return new ApiResponse<>(Status.ERROR, exception.code(), null, new Exception(resolveMsg(exception)));
        } else if (exception instanceof Exception) {
            return new ApiResponse<>(Status.ERROR, 404, null, exception);
        } else {
            return new ApiResponse<>(Status.ERROR, exception.code(), null, new Exception(exception.getMessage()));
        }
    }

    /**
     * Retrofit HttpExceptions keep their code and display_message; any other Exception is stored
     * unchanged with code 404.
     */
    public static <T> ApiResponse<T> error(@Nullable Throwable exception) {
        if (exception instanceof HttpException) {
            return new ApiResponse<>(Status.ERROR, ((HttpException) exception).code(), null, new Exception(resolveMsg(exception)));
        } else if (exception instanceof Exception) {
            return new ApiResponse<>(Status.ERROR, 404, null, (Exception) exception);
        } else {
            return new ApiResponse<>(Status.ERROR, ((HttpException) exception).code(), null, new Exception(exception.getMessage()));
        }
    }

    /**
     * The code only chooses the message; the stored code is -1 regardless.
     */
    public static <T> ApiResponse<T> error(int code, String msg) {
        return new ApiResponse<>(Status.ERROR, -1, null, new Exception(resolveErrorMessage(code, msg)));
    }

    /**
     * Tries the sources in order and returns the first that yields text: a JSON object's Mensagem,
     * Message or Erro field; then the string and string-array values of its other keys except OK;
     * then the Erro fields and strings of a JSON array; then the raw text, unless it is empty or
     * starts with '<'; and last a localized text for the status code. For example
     * {"email":["taken"],"OK":false} gives taken followed by a newline, while an HTML 503 page
     * gives the error_503 string.
     */
    private static String resolveErrorMessage(int code, String msg) {

        if (msg != null) {
            // One builder serves both the object pass and the array pass; a JSON object that
            // yields nothing falls through, fails to parse as an array and leaves the builder
            // empty.
            StringBuilder sbMsg = new StringBuilder();
            try {

                JSONObject jo = new JSONObject(msg);
                if (jo.has("Mensagem")) {
                    return jo.getString("Mensagem");
                } else if (jo.has("Message")) {
                    return jo.getString("Message");
                } else if (jo.has("Erro")) {
                    return jo.getString("Erro");
                } else {
                    // Values are joined in jo.keys() order, each followed by a newline; values
                    // that are neither strings nor arrays, such as numbers or booleans, are
                    // skipped.
                    Iterator<String> keys = jo.keys();
                    while (keys.hasNext()){

                        String key = keys.next();

                        if(!key.equals("OK")){

                            Object valor = jo.get(key);
                            if (valor instanceof JSONArray) {
                                for(int i = 0;i < ((JSONArray) valor).length(); i++){
                                    sbMsg.append(((JSONArray) valor).getString(i))
                                            .append("\n");
                                }

                            } else if (valor instanceof String) {
                                sbMsg.append(valor)
                                        .append("\n");
                            }
                        }
                    }

                    if (sbMsg.length() > 0) {
                        return sbMsg.toString();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {

                JSONArray array = new JSONArray(msg);
                for (int i = 0; i < array.length(); i++) {

                    Object o = array.get(i);

                    if (o instanceof JSONObject) {
                        if (((JSONObject) o).has("Erro")) {
                            sbMsg.append(((JSONObject) o).getString("Erro"))
                                    .append("\n");
                        }
                    } else if (o instanceof String) {
                        sbMsg.append(o)
                                .append("\n");
                    }
                }

                if (sbMsg.length() > 0)
                    return sbMsg.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // HTML error pages start with '<' and are not shown as they are; empty text also falls
            // through to the status table.
            if (msg.length() > 0 && msg.charAt(0) != '<')
                return msg;
        }

        final Application context = ApplicationLiveData.get().getValue();

        // Without an Application no localized text can be loaded, and null is returned.
        if (context != null) {

            switch (code) {

                case 400:
                    return context.getString(R.string.error_400);

                case 401:

                    return context.getString(R.string.error_401);

                case 403:
                    return context.getString(R.string.error_403);

                case 404:
                    return context.getString(R.string.error_404);

                case 405:
                    return context.getString(R.string.error_405);

                case 406:
                    return context.getString(R.string.error_406);

                case 407:
                    return context.getString(R.string.error_407);

                case 408:
                    return context.getString(R.string.error_408);

                case 409:
                    return context.getString(R.string.error_409);

                case 410:
                    return context.getString(R.string.error_410);

                case 411:
                    return context.getString(R.string.error_411);

                case 412:
                    return context.getString(R.string.error_412);

                case 413:
                    return context.getString(R.string.error_413);

                case 414:
                    return context.getString(R.string.error_414);

                case 415:
                    return context.getString(R.string.error_415);

                case 416:
                    return context.getString(R.string.error_416);

                case 417:
                    return context.getString(R.string.error_417);

                case 422:
                    return context.getString(R.string.error_422);

                case 423:
                    return context.getString(R.string.error_423);

                case 424:
                    return context.getString(R.string.error_424);

                case 425:
                    return context.getString(R.string.error_425);

                case 426:
                    return context.getString(R.string.error_426);

                case 499:
                    return context.getString(R.string.error_499);

                case 500:
                    return context.getString(R.string.error_500);

                case 501:
                    return context.getString(R.string.error_501);

                case 502:
                    return context.getString(R.string.error_502);

                case 503:
                    return context.getString(R.string.error_503);

                case 504:
                    return context.getString(R.string.error_504);

                case 505:
                    return context.getString(R.string.error_505);

                // Codes without an entry, such as 418 or 200, give back the raw text, which here
                // may be null, empty, HTML or a JSON object with no usable fields.
                default:
                    return msg;
            }
        }
        return null;
    }

    /**
     * Reads the whole error body, which consumes it so it cannot be read again, and resolves it
     * with the exception's status code; an unreadable body is treated as empty text.
     */
    private static String resolveErrorMessage(HttpException exception) {
        ResponseBody errorBody = exception.response().errorBody();
        String msg = "";

        if (errorBody != null) {

            try {
                msg = errorBody.string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return resolveErrorMessage(exception.code(), msg);
    }

    /**
     * Expects the error body to be a JSON object with a display_message string; a missing body
     * gives an empty message, and an unreadable or differently shaped body gives the generic
     * something_unexpected_happened text.
     */
    private static String resolveMsg(HttpException exception) {
        ResponseBody errorBody = exception.response().errorBody();
        String msg = "";

        if (errorBody != null) {

            try {

                JSONObject jsonObject = new JSONObject(errorBody.string());
                msg = jsonObject.getString("display_message");
            } catch (IOException e) {
                msg = ApplicationLiveData.get().getValue().getString(R.string.something_unexpected_happened);
                e.printStackTrace();
            } catch (JSONException e) {
                msg = ApplicationLiveData.get().getValue().getString(R.string.something_unexpected_happened);
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Same lookup for a caller that holds the exception as a Throwable; the cast requires an
     * HttpException, which error(Throwable) checks before it calls this.
     */
    private static String resolveMsg(Throwable exception) {
        ResponseBody errorBody = ((HttpException) exception).response().errorBody();
        String msg = "";

        if (errorBody != null) {
            try {
                JSONObject jsonObject = new JSONObject(errorBody.string());
                msg = jsonObject.getString("display_message");
            } catch (IOException e) {
                msg = ApplicationLiveData.get().getValue().getString(R.string.something_unexpected_happened);
                e.printStackTrace();
            } catch (JSONException e) {
                msg = ApplicationLiveData.get().getValue().getString(R.string.something_unexpected_happened);
                e.printStackTrace();
            }
        }

        return msg;
    }

    @Nullable
    public Exception getException() {
        return exception;
    }
}
