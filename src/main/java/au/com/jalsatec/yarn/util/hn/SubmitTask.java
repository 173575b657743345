/*
 * Submits a new post by posting a form to /r with the user cookie. The form carries the fnid token
 * passed in, a title, and either a text body or a URL. After any outcome, onPostExecute dismisses
 * the dialog, shows a toast, and replaces the main content with a PostsFragment set to the HOME
 * listing. For that last step, the context must be an AppCompatActivity.
 */
package au.com.jalsatec.yarn.util.hn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.controller.posts.PostsFragment;
import au.com.jalsatec.yarn.model.PostType;
import au.com.jalsatec.yarn.model.SubmissionType;
import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import timber.log.Timber;

/**
 * Submits a discussion or link post to HN
 */
public class SubmitTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final int submissionType;
    private final String title;
    private final String contentOrUrl;
    /**
     * Sent as fnid; this is the token DownloadSubmissionAuthTask reads from the submit page.
     */
    private final String submissionAuth;
    private ProgressDialog progressDialog;

    /**
     * SubmissionType.DISCUSSION means a text discussion; any other value means a link.
     */
    public SubmitTask(Context context, int submissionType, String title, String contentOrUrl, String submissionAuth) {
        this.context = context;
        this.submissionType = submissionType;
        this.title = title;
        this.contentOrUrl = contentOrUrl;
        this.submissionAuth = submissionAuth;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Uses the plain context here, not the DarkDialog wrapper that the other tasks use.
        progressDialog = ProgressDialog.show(context, "Submitting", "Sending your submission", true);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Starts empty, so an IOException ends in the error toast.
        String responseBody = "";
        final OkHttpClient client = new OkHttpClient();
        // Only one of text and url carries content, and the other is sent empty. Example: for
        // DISCUSSION, text is contentOrUrl and url is "".
        final RequestBody formBody = new FormEncodingBuilder()
                .add("fnid", this.submissionAuth)
                .add("fnop", "submit-page")
                .add("title", title)
                .add("text", submissionType == SubmissionType.DISCUSSION ? contentOrUrl : "")
                .add("url", submissionType == SubmissionType.DISCUSSION ? "" : contentOrUrl)
                .build();
        final Request request = new Request.Builder()
                .addHeader("cookie", "user=" + SharedPreferencesManager.getInstance(context).getUserCookie())
                .url(HackerNewsClient.WEBSITE_BASE_URL + "/r")
                .post(formBody)
                .build();
        try {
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
        // Only an empty body and the rate-limit phrase count as failure; any other page is
        // reported as submitted.
        if (TextUtils.isEmpty(response)) {
            Toast.makeText(context, "Error submitting, please try again", Toast.LENGTH_SHORT).show();
        } else if (response.contains("You're submitting too fast")) {
            Toast.makeText(context, "You're submitting too fast. Please slow down", Toast.LENGTH_SHORT).show();
        } else {
            // The label comes from the same DISCUSSION test that built the form.
            Toast.makeText(context, (submissionType == SubmissionType.DISCUSSION ? "Discussion" : "Link") + " submitted", Toast.LENGTH_SHORT).show();
        }

        // Load all posts
        final Bundle bundle = new Bundle();
        // Runs even after an error, so the user always returns to the home listing. The cast below
        // throws ClassCastException if the context is not an AppCompatActivity.
        bundle.putInt("postType", PostType.HOME);
        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, R.anim.slide_out_right)
                .replace(R.id.main_content,
                        Fragment.instantiate(context, PostsFragment.class.getCanonicalName(), bundle))
                .commit();
    }

}
