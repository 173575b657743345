/*
 * Loads the submit page with the user cookie and reads the value of the first input whose name
 * starts with fnid. The listener receives that token on the UI thread, or null if anything failed.
 */
package au.com.jalsatec.yarn.util.hn;

import android.content.Context;
import android.os.AsyncTask;

import au.com.jalsatec.yarn.util.AsyncTaskCompleteListener;
import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import timber.log.Timber;

/**
 * Downloads authentication token needed to submit posts to HN
 */
public class DownloadSubmissionAuthTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final AsyncTaskCompleteListener<String> listener;

    public DownloadSubmissionAuthTask(Context context, AsyncTaskCompleteListener<String> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String fnid = null;
        try {
            final Connection submitConnection = Jsoup.connect(HackerNewsClient.WEBSITE_BASE_URL + "/submit");
            submitConnection.cookie("user", SharedPreferencesManager.getInstance(context).getUserCookie());

            // get(0) throws when the page has no such input; the catch then leaves fnid null.
            fnid = submitConnection.get()
                    .select("input[name^=\"fnid\"]")
                    .get(0)
                    .attr("value");
        } catch (Exception ex) {
            Timber.e(ex.getMessage());
        }

        return fnid;
    }

    @Override
    protected void onPostExecute(String authToken) {
        super.onPostExecute(authToken);
        // Callers must check for null before using the token, for example as SubmitTask's
        // submissionAuth.
        listener.onTaskComplete(authToken);
    }

}
