/*
 * Replies to a comment in two steps on the background thread. First it loads the reply page for
 * parentId with the user cookie and reads the hmac token from it. If no token is found, it returns
 * the sentinel noAuth. Otherwise it posts the reply form to /comment. onPostExecute dismisses the
 * progress dialog and maps the result to a toast.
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

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import timber.log.Timber;

/**
 * Replies to a post on Hacker News
 */
public class ReplyTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String itemId;
    /**
     * parentId is the entry being replied to; itemId only builds the goto target.
     */
    private final String parentId;
    private final String replyText;
    private ProgressDialog progressDialog;

    public ReplyTask(Context context, String itemId, String parentId, String replyText) {
        this.context = context;
        this.itemId = itemId;
        this.parentId = parentId;
        this.replyText = replyText;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(new ContextThemeWrapper(context, R.style.DarkDialog),
                "Submitting", "Sending your reply", true);
    }

    @Override
    protected String doInBackground(Void... params) {
        String responseBody = null;
        // Get authorization token
        final Connection replyConnection =
                Jsoup.connect(HackerNewsClient.WEBSITE_BASE_URL + "/reply?id=" + parentId + "&goto=item%3Fid%3D" + itemId);
        // Example: parentId 42 and itemId 7 request /reply?id=42&goto=item%3Fid%3D7, where the
        // goto value is item?id=7 percent-encoded.
        replyConnection.cookie("user", SharedPreferencesManager.getInstance(context).getUserCookie());
        // Starts empty, so both a failed fetch and a page without an hmac input lead to the noAuth
        // branch.
        String hmac = "";
        try {
            hmac = replyConnection.get()
                    .select("input[name^=\"hmac\"]")
                    .get(0)
                    .attr("value");
        } catch (Exception ex) {
            Timber.e(ex.getMessage());
        }

        if (TextUtils.isEmpty(hmac)) {
            // A sentinel that onPostExecute checks before the phrase matches, to show a distinct
            // message.
            responseBody = "noAuth";
        } else {
            final OkHttpClient client = new OkHttpClient();
            final RequestBody formBody = new FormEncodingBuilder()
                    .add("parent", parentId)
                    .add("goto", "item?id=" + itemId)
                    .add("hmac", hmac)
                    .add("text", replyText)
                    .build();
            final Request request =
                    new Request.Builder()
                            .addHeader("cookie", "user=" + SharedPreferencesManager.getInstance(context).getUserCookie())
                            .url(HackerNewsClient.WEBSITE_BASE_URL + "/comment")
                            .post(formBody)
                            .build();
            try {
                responseBody = client.newCall(request).execute().body().string();
            } catch (IOException ex) {
                Timber.e(ex.getMessage());
                // Setting an empty string makes onPostExecute show the generic error toast.
                responseBody = "";
            }
        }

        return responseBody;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        progressDialog.dismiss();
        // The empty check must come first, because equalsIgnoreCase and contains would throw on
        // null.
        if (TextUtils.isEmpty(response)) {
            Toast.makeText(context, "Error submitting, please try again", Toast.LENGTH_SHORT).show();
        } else if (response.equalsIgnoreCase("noAuth")) {
            Toast.makeText(context, "Unable to download authentication token", Toast.LENGTH_SHORT).show();
        } else if (response.contains("You're submitting too fast")) {
            Toast.makeText(context, "You're submitting too fast. Please slow down", Toast.LENGTH_SHORT).show();
        } else if (response.contains("Please confirm that this is your comment by submitting it one more time")) {
            // The server shows this phrase when it does not accept the token and cookie pair, so
            // the user is told to log in again.
            Toast.makeText(context, "Log in credentials invalidated. Log out and log back in", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Reply submitted", Toast.LENGTH_SHORT).show();
        }
    }

}
