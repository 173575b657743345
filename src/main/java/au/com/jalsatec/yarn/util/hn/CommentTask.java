/*
 * Posts a comment on a website item in the background. onPreExecute shows an indeterminate
 * progress dialog. doInBackground sends parent, goto, text and hmac as a form to the /comment
 * endpoint, with the stored user cookie. onPostExecute dismisses the dialog and picks a toast by
 * looking for known phrases in the returned page. The hmac token is not fetched here; the caller
 * supplies it through the constructor.
 */
package au.com.jalsatec.yarn.util.hn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import timber.log.Timber;

/**
 * Submits comment as async task
 */
public class CommentTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String itemId;
    private final String commentText;
    /**
     * Sent unchanged as the form's hmac field; it must belong to the same session as the stored
     * user cookie.
     */
    private final String hmacAuth;
    private ProgressDialog progressDialog;

    public CommentTask(Context context, String itemId, String commentText, String hmacAuth) {
        this.context = context;
        this.itemId = itemId;
        this.commentText = commentText;
        this.hmacAuth = hmacAuth;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog is always set by the time
        // onPostExecute dismisses it. The wrapper applies the DarkDialog style, and true makes the
        // dialog indeterminate.
        progressDialog = ProgressDialog.show(new ContextThemeWrapper(context, R.style.DarkDialog),
                "Submitting", "Sending your comment", true);
    }

    @Override
    protected String doInBackground(Void... params) {
        String responseBody = null;
        OkHttpClient client = new OkHttpClient();

        final RequestBody formBody = new FormEncodingBuilder()
                .add("parent", itemId)
                .add("goto", "item?id=" + itemId)
                        .add("text", commentText)
                        .add("hmac", hmacAuth)
                        .build();
        final Request request =
                new Request.Builder()
                        .addHeader("cookie", "user=" + SharedPreferencesManager.getInstance(context).getUserCookie())
                        .url(HackerNewsClient.WEBSITE_BASE_URL + "/comment")
                        .post(formBody)
                        .build();
        try {
            // An IOException leaves responseBody null. Any HTTP status that does return a body is
            // passed on for phrase matching.
            responseBody = client.newCall(request).execute().body().string();
        } catch (IOException ex) {
            Timber.e(ex.getMessage());
        }

        return responseBody;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        progressDialog.dismiss();
        // The empty or null check comes first, because calling contains on a null response would
        // throw.
        if (TextUtils.isEmpty(response)) {
            Toast.makeText(context, "Error submitting, please try again", Toast.LENGTH_SHORT).show();
        } else if (response.contains("You're submitting too fast")) {
            Toast.makeText(context, "You're submitting too fast. Please slow down", Toast.LENGTH_SHORT).show();
        } else if (response.contains("because you logged in after the original page was loaded")) {
            Toast.makeText(context, "log in credentials invalidated. Log out and log back in", Toast.LENGTH_SHORT).show();
        } else {
            // Any other non-empty page, whatever it says, is reported as success.
            Toast.makeText(context, "Reply submitted", Toast.LENGTH_SHORT).show();
        }
    }
}
