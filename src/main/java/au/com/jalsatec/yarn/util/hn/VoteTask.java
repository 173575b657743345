package au.com.jalsatec.yarn.util.hn;

import android.content.Context;
import android.os.AsyncTask;

import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * Votes on a post on HN
 */
public class VoteTask extends AsyncTask<String, Void, Void> {

    private final Context context;

    public VoteTask(Context context) {
        this.context = context;
    }

    /**
     * @param params array containing item id, vote direction and vote auth token in that order
     */
    @Override
    protected Void doInBackground(String... params) {
        // Store id of voted item
        if (params[1].equalsIgnoreCase("up")) {
            // The vote is stored locally before the request, so it is kept even if the request
            // fails. params[0] must parse as an int.
            SharedPreferencesManager.getInstance(context).addUpvote(Integer.valueOf(params[0]));
        } else {
            SharedPreferencesManager.getInstance(context).addDownvote(Integer.valueOf(params[0]));
        }

        // params fill the format in order, so they must be exactly id, direction, auth:
        // {"123","up","x"} gives "vote?for=123&dir=up&auth=x".
        final String url = String.format(HackerNewsClient.WEBSITE_BASE_URL + "/vote?for=%s&dir=%s&auth=%s", params);
        final OkHttpClient client = new OkHttpClient();
        // No method is set, so this is a GET carrying the session cookie.
        final Request request = new Request.Builder()
                .addHeader("cookie", "user=" + SharedPreferencesManager.getInstance(context).getUserCookie())
                .url(url)
                .build();
        try {
            // The result is ignored; its body is closed to release the connection.
            client.newCall(request).execute().body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
