/*
 * Logs in by posting the account name and password to /r with redirects turned off. The value of
 * the user cookie is taken from the Set-Cookie headers. On success, onPostExecute stores the
 * username and cookie, which the other tasks later send, and then notifies the listener. On
 * failure it shows a toast instead. A progress dialog covers the request.
 */
package au.com.jalsatec.yarn.util.hn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.util.AsyncTaskCompleteListener;
import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class LoginTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String username;
    private final String password;
    private final AsyncTaskCompleteListener<Void> listener;
    private ProgressDialog progressDialog;

    public LoginTask(final Context context, final String username, final String password,
                     final AsyncTaskCompleteListener<Void> listener) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = ProgressDialog.show(new ContextThemeWrapper(context, R.style.DarkDialog),
                "Logging In", "Logging in to your account", true);
    }

    @Override
    protected String doInBackground(Void... params) {
        final OkHttpClient client = new OkHttpClient();
        // Without this, OkHttp would follow the redirect and return the next page's headers, not
        // the login response that carries Set-Cookie.
        client.setFollowRedirects(false);
        final RequestBody formBody = new FormEncodingBuilder()
                .add("goto", "news")
                .add("acct", username)
                .add("pw", password)
                .add("login", "")
                .build();
        final Request request = new Request.Builder()
                .url(HackerNewsClient.WEBSITE_BASE_URL + "/r")
                .post(formBody)
                .build();
        try {
            final Response response = client.newCall(request).execute();
            // Only the headers are read, so the body is closed to release the connection.
            response.body().close();
            // Returns every Set-Cookie value in order; an empty list skips the loop.
            final List<String> cookies = response.headers("set-cookie");
            if (cookies.size() > 0) {
                for (String cookie : cookies) {
                    if (cookie.startsWith("user")) {
                        // Takes the text between the first = and the first ;. Example:
                        // "user=bob&x9; path=/" gives "bob&x9".
                        return cookie.substring(cookie.indexOf("=") + 1, cookie.indexOf(";"));
                    }
                }
            }
        } catch (IOException ex) {
            Timber.e(ex.getMessage());
        }
        // An empty string is the failure signal: either no user cookie was set, or the request
        // threw.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        if (!TextUtils.isEmpty(result)) {
            SharedPreferencesManager.getInstance(context).setUsername(username);
            // Other tasks read this value back with getUserCookie() and send it as the user
            // cookie.
            SharedPreferencesManager.getInstance(context).setUserCookie(username, result);
            // The listener is typed Void, so it receives null.
            listener.onTaskComplete(null);
        } else {
            Toast.makeText(context, "Login failed", Toast.LENGTH_SHORT).show();
        }
    }

}
