/*
 * Persists session data in the private SharedPreferences file "auth" as Gson JSON strings, with
 * the UserToken under one key and the HistoricEmail under another. init must run once with the
 * Application before get() is used, because get() only returns what init stored and is null until
 * then. saveUser builds on getAuthentication, changing the user inside a token that is already
 * stored.
 */
package jallevel.android.premiersoft.net.jallevel.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import jallevel.android.premiersoft.net.jallevel.model.HistoricEmail;
import jallevel.android.premiersoft.net.jallevel.model.interfaces.User;
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken;

public class MainRepository {

    private static final String PREFS_AUTH_INTEGRATION = "PREFS_AUTH_INTEGRATION";
    private static final String EMAILS = "EMAILS";

    private static final String USER1 = "USER1";
    private static final String USER2 = "USER2";
    private static final String USER3 = "USER3";
    private static final String USER4 = "USER4";
    private static final String USER5 = "USER5";

    private static final String PREFS_AUTH = "auth";

    private final SharedPreferences sharedPreferences;

    private static MainRepository instance;

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public MainRepository(Application application) {
        sharedPreferences = application.getSharedPreferences(PREFS_AUTH, Context.MODE_PRIVATE);
    }

    public static void init(Application application) {
        instance = new MainRepository(application);
    }

    public static MainRepository get() {
        return instance;
    }

    /**
     * apply writes to disk asynchronously but updates the in-memory values at once, so a following
     * getAuthentication already sees the new token.
     */
    public void saveAuthentication(UserToken userToken) {
        if (sharedPreferences != null) {
            String authString = new Gson().toJson(userToken);
            sharedPreferences
                    .edit()
                    .putString(PREFS_AUTH_INTEGRATION, authString)
                    .apply();
        }
    }

    /**
     * Does nothing when no token is stored yet, because the user is only saved as part of an
     * existing UserToken.
     */
    public void saveUser(User user) {
        if (sharedPreferences != null) {
            UserToken userToken = getAuthentication();
            if (userToken != null) {
                userToken.setUser(user);
                saveAuthentication(userToken);
            }
        }
    }

    public void saveHistoricEmail(HistoricEmail historicEmail) {

        if (sharedPreferences != null){
            String emailsString = new Gson().toJson(historicEmail);
            sharedPreferences
                    .edit()
                    .putString(EMAILS, emailsString)
                    .apply();
        }
    }

    /**
     * Returns null when nothing was saved; otherwise the stored JSON is parsed back with Gson.
     */
    public HistoricEmail getHistoricEmail() {
        String emailsString = sharedPreferences.getString(EMAILS, null);

        if (emailsString != null) {
            return new Gson().fromJson(emailsString, HistoricEmail.class);
        }
        return null;
    }




    public UserToken getAuthentication() {
        String authString = sharedPreferences.getString(PREFS_AUTH_INTEGRATION, null);

        if (authString != null) {
            return new Gson().fromJson(authString, UserToken.class);
        }
        return null;
    }


    /**
     * clear removes every key in the file, including the saved email history, and not only the
     * token.
     */
    public void clearAuthentication() {
        sharedPreferences
                .edit()
                .putString(PREFS_AUTH_INTEGRATION, "")
                .apply();

        if (sharedPreferences != null){
            sharedPreferences
                    .edit()
                    .clear()
                    .apply();
        }
    }



}
