/*
 * Loads an item's page through Jsoup with the user cookie and scrapes the auth tokens the page
 * embeds. Per-comment upvote and downvote tokens come from the vote links, and the reply token
 * comes from the first hmac input. The tokens go into one WebsiteCommentData, which onPostExecute
 * hands to the listener on the UI thread. Any failure is logged, and the object filled so far is
 * still delivered.
 */
package au.com.jalsatec.yarn.util.hn;

import android.content.Context;
import android.os.AsyncTask;

import au.com.jalsatec.yarn.model.WebsiteCommentData;
import au.com.jalsatec.yarn.util.AsyncTaskCompleteListener;
import au.com.jalsatec.yarn.util.QueryParser;
import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

/**
 * Downloads the vote and reply auth tokens for the comments of an item
 */
public class DownloadCommentDataTask extends AsyncTask<Void, Void, WebsiteCommentData> {

    private final Context context;
    private final AsyncTaskCompleteListener<WebsiteCommentData> listener;
    private final int itemId;

    public DownloadCommentDataTask(Context context, int itemId,
                                   AsyncTaskCompleteListener<WebsiteCommentData> listener) {
        this.context = context;
        this.listener = listener;
        this.itemId = itemId;
    }

    @Override
    protected WebsiteCommentData doInBackground(Void... params) {
        final WebsiteCommentData websiteCommentData = new WebsiteCommentData();
        // The maps are created before the try, so the listener gets non-null maps even when the
        // download fails at once.
        websiteCommentData.upvoteAuths = new HashMap<>();
        websiteCommentData.downvoteAuths = new HashMap<>();
        try {
            final Connection connection = Jsoup
                    .connect(HackerNewsClient.WEBSITE_BASE_URL + "/item?id=" + itemId);
            connection.cookie("user", SharedPreferencesManager.getInstance(context).getUserCookie());

            final Document document = connection.get();
            // Prefix selector: every anchor whose id starts with up_.
            final Elements upvoteLinks = document.select("a[id^=\"up_\"]");
            final int upvoteCount = upvoteLinks.size();

            for (int i = 0; i < upvoteCount; i++) {
                final Element upvoteLink = upvoteLinks.get(i);
                // abs:href resolves a relative href against the page URL, so new URL gets an
                // absolute address. Example: for=123&auth=abc stores 123 → "abc".
                final Map<String, String> queryMap = QueryParser.parseQuery(new URL(upvoteLink.attr("abs:href")));
                // Links without an auth parameter are skipped. A missing or non-numeric for value
                // makes Integer.valueOf throw, and the outer catch then stops all further
                // scraping.
                if (queryMap.containsKey("auth")) {
                    final int id = Integer.valueOf(queryMap.get("for"));
                    // If two links carry the same id, the later link's token replaces the earlier
                    // one.
                    websiteCommentData.upvoteAuths.put(id, queryMap.get("auth"));
                }
            }

            final Elements downvoteLinks = document.select("a[id^=\"down_\"]");
            final int downvoteCount = downvoteLinks.size();

            for (int i = 0; i < downvoteCount; i++) {
                final Element downvoteLink = downvoteLinks.get(i);
                final Map<String, String> queryMap = QueryParser.parseQuery(new URL(downvoteLink.attr("abs:href")));
                if (queryMap.containsKey("auth")) {
                    final int id = Integer.valueOf(queryMap.get("for"));
                    websiteCommentData.downvoteAuths.put(id, queryMap.get("auth"));
                }
            }

            // Extract reply auth token
            websiteCommentData.replyAuth = document
                    .select("input[name^=\"hmac\"]")
                    .get(0)
                    .attr("value");
        } catch (Exception ex) {
            // This catch covers network errors, URL and number parsing failures, and get(0) on a
            // page without an hmac input. Any of these leaves replyAuth unset but keeps the tokens
            // already collected.
            Timber.e(ex.getMessage());
        }

        return websiteCommentData;
    }

    @Override
    protected void onPostExecute(WebsiteCommentData data) {
        super.onPostExecute(data);
        // Called whether or not the scrape succeeded, so the listener must cope with empty maps
        // and a missing reply token.
        listener.onTaskComplete(data);
    }

}
