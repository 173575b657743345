/*
 * Fetches one page of a listing with the user cookie. The listing path is chosen from the post
 * type. Upvote and downvote auth tokens are read from the page's vote links and merged into one
 * WebsitePostData per item id, keyed in a SparseArray. The listener receives the array on the UI
 * thread, even if the scrape stopped early.
 */
package au.com.jalsatec.yarn.util.hn;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import au.com.jalsatec.yarn.model.PostType;
import au.com.jalsatec.yarn.model.WebsitePostData;
import au.com.jalsatec.yarn.util.AsyncTaskCompleteListener;
import au.com.jalsatec.yarn.util.QueryParser;
import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import java.net.URL;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

/**
 * Downloads extra data for each item on a listing page
 */
public class DownloadPageDataTask extends AsyncTask<Void, Void, SparseArray<WebsitePostData>> {

    private final Context context;
    private final AsyncTaskCompleteListener<SparseArray<WebsitePostData>> listener;
    /**
     * Zero-based; the request URL adds one to it.
     */
    private final int page;
    /**
     * Top, Jobs and any other postType leave category null.
     */
    private String category = null;

    public DownloadPageDataTask(Context context, int page, int postType,
                                AsyncTaskCompleteListener<SparseArray<WebsitePostData>> listener) {
        this.context = context;
        this.page = page;
        this.listener = listener;
        // Maps the post type to the path segment that is formatted into the request URL.
        switch (postType) {
            case PostType.HOME:
                category = "news";
                break;
            case PostType.NEW:
                category = "newest";
                break;
            case PostType.SHOW:
                category = "show";
                break;
            case PostType.ASK:
                category = "ask";
                break;
            default:
                break;
        }
    }

    @Override
    protected SparseArray<WebsitePostData> doInBackground(Void... params) {
        final SparseArray<WebsitePostData> websitePostDataList = new SparseArray<>();
        try {
            final Connection connection = Jsoup
                    .connect(String.format(HackerNewsClient.WEBSITE_BASE_URL + "/%s?p=%s", category, page + 1));
            connection.cookie("user", SharedPreferencesManager.getInstance(context).getUserCookie());

            final Document document = connection.get();
            final Elements upvoteLinks = document.select("a[id^=\"up_\"]");
            final int upvoteCount = upvoteLinks.size();

            for (int i = 0; i < upvoteCount; i++) {
                final Element upvoteLink = upvoteLinks.get(i);
                final Map<String, String> queryMap = QueryParser.parseQuery(new URL(upvoteLink.attr("abs:href")));
                if (queryMap.containsKey("auth")) {
                    final int itemId = Integer.valueOf(queryMap.get("for"));
                    // SparseArray.get returns null for an id not yet seen, so the first link found
                    // for an item creates its entry.
                    WebsitePostData element = websitePostDataList.get(itemId);
                    if (element == null) {
                        element = new WebsitePostData();
                    }
                    element.upvoteAuth = queryMap.get("auth");
                    // Needed for newly created entries. For an existing entry it stores the same
                    // reference again.
                    websitePostDataList.put(itemId, element);
                }
            }

            final Elements downvoteLinks = document.select("a[id^=\"down_\"]");
            final int downvoteCount = downvoteLinks.size();

            for (int i = 0; i < downvoteCount; i++) {
                final Element downvoteLink = downvoteLinks.get(i);
                final Map<String, String> queryMap = QueryParser.parseQuery(new URL(downvoteLink.attr("abs:href")));
                if (queryMap.containsKey("auth")) {
                    final int itemId = Integer.valueOf(queryMap.get("for"));
                    WebsitePostData element = websitePostDataList.get(itemId);
                    if (element == null) {
                        element = new WebsitePostData();
                    }
                    // Writes into the same object as the upvote loop, so an item with both links
                    // ends up holding both tokens.
                    element.downvoteAuth = queryMap.get("auth");
                    websitePostDataList.put(itemId, element);
                }
            }
        } catch (Exception ex) {
            // Any exception, including a bad for value, stops the loops; items already added are
            // still returned.
            Timber.e(ex.getMessage());
        }

        return websitePostDataList;
    }

    @Override
    protected void onPostExecute(SparseArray<WebsitePostData> data) {
        super.onPostExecute(data);
        // Runs on the UI thread with the possibly partial array.
        listener.onTaskComplete(data);
    }

}
