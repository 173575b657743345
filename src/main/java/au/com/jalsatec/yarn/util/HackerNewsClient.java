/*
 * Fetches Hacker News feeds, items and users over HTTP, parses each JSON reply with MoshiCallback,
 * and hands every result to a DownloadListener on the main looper thread. Ranked feeds work in two
 * steps: first an array of story ids is fetched and cached per feed type, then each id on the
 * requested page is fetched as a separate item request. Search, date-sorted and recent feeds
 * instead fetch one page of hits in a single request. A singleton owns the HTTP client, the id
 * cache and the last tracked call, so all callers share them.
 */
package au.com.jalsatec.yarn.util;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import au.com.jalsatec.yarn.model.AlgoliaPost;
import au.com.jalsatec.yarn.model.Comment;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.model.SearchResults;
import au.com.jalsatec.yarn.model.User;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class HackerNewsClient {

    private static final int PAGE_HITS = 30;
    /**
     * Sent as the feed's end parameter; loadStoryPage slices whatever array actually comes back,
     * so the page count follows the array's length.
     */
    private static final int STORY_CEILING = 180;
    private static final String TAG_STORY = "tags=story&";

    /**
     * Each base address can be pointed elsewhere, such as a local server, by a system property.
     */
    private static final String ALGOLIA_BASE_URL = System.getProperty("yarn.algolia.url", "http://hn.algolia.com/api/v1");
    private static final String FIREBASE_BASE_URL = System.getProperty("yarn.firebase.url", "https://hacker-news.firebaseio.com/v0/");
    public static final String WEBSITE_BASE_URL = System.getProperty("yarn.website.url", "https://news.ycombinator.com");

    private static final String URL_TOP = FIREBASE_BASE_URL + "topstories.json?end=" + STORY_CEILING;
    private static final String URL_SHOW = FIREBASE_BASE_URL + "showstories.json?end=" + STORY_CEILING;
    private static final String URL_ASK = FIREBASE_BASE_URL + "askstories.json?end=" + STORY_CEILING;
    private static final String URL_JOBS = FIREBASE_BASE_URL + "jobstories.json?end=" + STORY_CEILING;

    /**
     * Asks for no highlighting and only the listed fields in each hit, which is what AlgoliaPost
     * is built from.
     */
    private static final String FILTER_HITS = "attributesToHighlight=&attributesToRetrieve=" +
            "title,url,author,points,num_comments,created_at_i,_tags";

    /**
     * The %s form accepts the int arguments as text, while the %d form only takes integers, such
     * as the long cutoff in URL_RECENT_FORMAT.
     */
    private static final String OPT_HITS_AND_PAGE = "hitsPerPage=%s&page=%s&";
    private static final String OPT_HITS_AND_PAGE_DECIMAL = "hitsPerPage=%d&page=%d&";
    private static final String OPT_QUERY = "query=%s&";

    private static final String SEARCH_RECENT = "numericFilters=created_at_i>%d&";

    /**
     * Arguments are filled in order: hits per page, page, then the encoded query.
     */
    private static final String URL_SEARCH_FORMAT =
            ALGOLIA_BASE_URL + "/search" + "?" + OPT_HITS_AND_PAGE + TAG_STORY + OPT_QUERY + FILTER_HITS;

    private static final String URL_SEARCH_BY_DATE_FORMAT =
            ALGOLIA_BASE_URL + "/search_by_date" + "?" + OPT_HITS_AND_PAGE_DECIMAL + TAG_STORY + FILTER_HITS;

    private static final String URL_RECENT_FORMAT =
            ALGOLIA_BASE_URL + "/search" + "?" + OPT_HITS_AND_PAGE_DECIMAL + TAG_STORY + SEARCH_RECENT + FILTER_HITS;

    private static final String URL_STORY = FIREBASE_BASE_URL + "item/%s.json";
    private static final String URL_USERS = FIREBASE_BASE_URL + "user/%s.json";

    /**
     * Feed keys used both in the loadStories switch and as keys in storyIdCache.
     */
    public static final int FEED_BEST = 0;
    public static final int FEED_RECENT = 1;
    public static final int FEED_SEARCH = 2;
    public static final int FEED_SHOW = 3;
    public static final int FEED_ASK = 4;
    public static final int FEED_JOBS = 5;

    public interface DownloadListener<T> {
        void onResult(T object);
    }

    private static HackerNewsClient instance;
    /**
     * Maps a feed type to its fetched id array, so later pages of the same feed need no id request
     * until clearCache runs.
     */
    private final SparseArray<int[]> storyIdCache = new SparseArray<>();
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Only the main looper is kept, taken from the application context; the context itself is not
     * stored.
     */
    private final Handler mainHandler;

    /**
     * Synchronized so concurrent first calls cannot build two clients with separate caches.
     */
    public static synchronized HackerNewsClient getInstance(Context context) {
        if (instance == null) {
            instance = new HackerNewsClient(context);
        }
        return instance;
    }

    /**
     * Returns this so a caller can chain a reload, such as clearCache().loadStories(...).
     */
    public HackerNewsClient clearCache() {
        storyIdCache.clear();
        return this;
    }

    private HackerNewsClient(Context context) {
        mainHandler = new Handler(context.getApplicationContext().getMainLooper());
    }

    /**
     * The last search or id-list request. searchByDate, loadRecentStories and the per-story
     * fetches are not stored here, so they are not cancelled by later loads.
     */
    private Call call;

    public HackerNewsClient searchStories(String query, int page, final DownloadListener<Post> listener) {

        // Cancellation runs on the dispatcher's executor rather than the calling thread; the local
        // copy keeps the right call even after the field is reassigned below.
        if (call != null && !call.isCanceled()) {
            final Call previousCall = call;
            httpClient.getDispatcher().getExecutorService()
                    .execute(previousCall::cancel);
        }

        String url = "";
        try {
            // URL-encode the query as UTF-8.
            query = URLEncoder.encode(query, "utf-8");
            // For page 2 and "rust", the result asks for hitsPerPage=30&page=2 with query=rust.
            url = String.format(URL_SEARCH_FORMAT, PAGE_HITS, page, query);
        } catch (IOException e) {
            Timber.e(e.getMessage());
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        MoshiCallback<SearchResults> callback = new MoshiCallback<>(SearchResults.class,
                result ->
                        postSearchHits(listener, result));

        call = httpClient.newCall(request);
        call.enqueue(callback);
        return this;
    }

    /**
     * Moves delivery onto the main looper, so listener code can touch the UI.
     */
    private void postSearchHits(DownloadListener<Post> listener, SearchResults results) {
        mainHandler.post(() ->
                deliverSearchHits(results, listener));
    }

    static void deliverSearchHits(SearchResults results, DownloadListener<Post> listener) {
        // The listener is called once per hit, not once per result set, and once with null for a
        // page without hits. Like loadStoryPage, each post gets its position in the whole list as
        // sortID.
        if (results.hits.isEmpty()) {
            listener.onResult(null);
        }
        // Page 2 starts at 60, so its hits get sortIDs 60 to 89.
        int position = PAGE_HITS * results.page;
        for (AlgoliaPost hit : results.hits) {
            Post post = hit.toHNPost();
            post.sortID = position++;
            listener.onResult(post);
        }
    }

    /**
     * Starts an asynchronous load and returns at once; posts arrive one at a time through the
     * listener, not as a list.
     */
    public HackerNewsClient loadStories(int feedType, int page, DownloadListener<Post> listener) {

        if (call != null && !call.isCanceled()) {
            final Call previousCall = call;
            httpClient.getDispatcher().getExecutorService()
                    .execute(previousCall::cancel);
        }

        switch (feedType) {
            case FEED_SEARCH:
                searchByDate(page, listener);
                break;
            case FEED_RECENT:
                loadRecentStories(page, listener);
                break;
            case FEED_BEST:
            case FEED_SHOW:
            case FEED_ASK:
            case FEED_JOBS:
                // A cached array skips the id request entirely, so switching pages within a feed
                // issues only item requests.
                int[] storyIds = storyIdCache.get(feedType);
                if(storyIds != null){
                    loadStoryPage(page, storyIds, listener);
                } else {
                    String feedPath;
                    switch (feedType) {
                        case FEED_SHOW:
                            feedPath = URL_SHOW;
                            break;
                        case FEED_ASK:
                            feedPath = URL_ASK;
                            break;
                        case FEED_JOBS:
                            feedPath = URL_JOBS;
                            break;
                        default:
                            feedPath = URL_TOP;
                            break;
                    }

                    Request request = new Request.Builder()
                            .url(feedPath)
                            .build();

                    // The id list is cached before the page is loaded, so the next page of this
                    // feed finds it in storyIdCache.
                    MoshiCallback<int[]> callback = new MoshiCallback<>(int[].class,
                            result ->
                                    onStoryIdsLoaded(feedType, page, listener, result));

                    call = httpClient.newCall(request);
                    call.enqueue(callback);
                }
                break;
            default:
                break;
        }
        return this;
    }

    final void onStoryIdsLoaded(int feedType, int page, DownloadListener<Post> listener, int[] ids) {
        storyIdCache.put(feedType, ids);
        loadStoryPage(page, ids, listener);
    }

    private void searchByDate(int page, final DownloadListener<Post> listener) {
        String url = String.format(URL_SEARCH_BY_DATE_FORMAT, PAGE_HITS, page);

        Request request = new Request.Builder()
                .url(url)
                .build();

        MoshiCallback<SearchResults> callback = new MoshiCallback<>(SearchResults.class,
                result ->
                        postSearchByDateHits(listener, result));

        httpClient.newCall(request).enqueue(callback);
    }

    private void postSearchByDateHits(DownloadListener<Post> listener, SearchResults results) {
        mainHandler.post(() ->
                deliverSearchByDateHits(results, listener));
    }

    /**
     * Date-sorted hits use the same per-hit delivery and sortID numbering as text search.
     */
    private static void deliverSearchByDateHits(SearchResults results, DownloadListener<Post> listener) {
        deliverSearchHits(results, listener);
    }

    private void loadRecentStories(int page, final DownloadListener<Post> listener) {

        // The cutoff is 72 hours before now, in seconds since the epoch; calling at epoch second
        // 1,000,000 gives 1,000,000 − 259,200 = 740,800.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, -72);
        Date cutoffDate = cal.getTime();
        long cutoff = cutoffDate.getTime() / 1000;

        // Arguments fill hits per page, page, then the cutoff, matching the order of the format's
        // placeholders.
        String url = String.format(URL_RECENT_FORMAT, PAGE_HITS, page, cutoff);

        Request request = new Request.Builder()
                .url(url)
                .build();

        MoshiCallback<SearchResults> callback = new MoshiCallback<>(SearchResults.class,
                result ->
                        postRecentHits(listener, result));

        httpClient.newCall(request).enqueue(callback);
    }

    private void postRecentHits(DownloadListener<Post> listener, SearchResults results) {
        mainHandler.post(() -> deliverRecentHits(results, listener));
    }

    private static void deliverRecentHits(SearchResults results, DownloadListener<Post> listener) {
        deliverSearchHits(results, listener);
    }

    private void loadStoryPage(int page, int[] storyIds, final DownloadListener<Post> listener) {

        // Page n covers ids [30n, 30n + 30), cut at the array length. With 180 cached ids, page 5
        // fetches 150..179 and page 6 gives from = to = 180, so nothing is fetched and the
        // listener is called once with null.
        int from = PAGE_HITS * page;
        int to = Math.min((from + PAGE_HITS), storyIds.length);
        // Any page past the end, including page 0 of an empty array, yields one null so the caller
        // can stop paging.
        if (from >= to) {
            mainHandler.post(() -> listener.onResult(null));
        }

        // Each id is fetched separately, so posts may arrive in any order; the captured index
        // becomes sortID so the caller can restore list order. On page 1, storyIds[37] gets sortID
        // 37.
        for (int i = from; i < to; i++) {
            final int index = i;
            fetchStory(storyIds[i], (Post post) ->
                    postSortedStory(index, listener, post));
        }
    }

    /**
     * Null or deleted posts are dropped without calling the listener, so a page can produce fewer
     * than 30 results.
     */
    private void postSortedStory(int position, DownloadListener<Post> listener, Post post) {
        if (post != null && !post.deleted) {
            post.sortID = position;
            mainHandler.post(() ->
                    this.deliverSortedStory(listener, post));
        }
    }

    private static void deliverSortedStory(DownloadListener<Post> listener, Post post) {
        listener.onResult(post);
    }

    /**
     * Builds the item address from the id and delivers the parsed Post, or whatever MoshiCallback
     * passes, on the main looper.
     */
    public HackerNewsClient fetchStory(int id, final DownloadListener<Post> listener) {

        Request request = new Request.Builder()
                .url(String.format(URL_STORY, String.valueOf(id)))
                .build();

        MoshiCallback<Post> callback = new MoshiCallback<>(Post.class,
                result ->
                        postStory(listener, result));

        httpClient.newCall(request).enqueue(callback);

        return this;
    }

    private void postStory(DownloadListener<Post> listener, Post post) {
        mainHandler.post(() ->
                deliverStory(listener, post));
    }

    private static void deliverStory(DownloadListener<Post> listener, Post post) {
        listener.onResult(post);
    }

    /**
     * Uses the same item address as fetchStory; only the parse target differs, so the id must name
     * a comment for the fields to match.
     */
    public HackerNewsClient fetchComment(int id, final DownloadListener<Comment> listener) {

        Request request = new Request.Builder()
                .url(String.format(URL_STORY, String.valueOf(id)))
                .build();

        MoshiCallback<Comment> callback = new MoshiCallback<>(Comment.class,
                result ->
                        postComment(listener, result));

        httpClient.newCall(request).enqueue(callback);

        return this;
    }

    private void postComment(DownloadListener<Comment> listener, Comment comment) {
        mainHandler.post(() -> deliverComment(listener, comment));
    }

    private static void deliverComment(DownloadListener<Comment> listener, Comment comment) {
        listener.onResult(comment);
    }

    /**
     * The id is inserted into the path as given, without URL encoding.
     */
    public HackerNewsClient fetchUser(String id, final DownloadListener<User> listener) {

        Request request = new Request.Builder()
                .url(String.format(URL_USERS, id))
                .build();

        MoshiCallback<User> callback = new MoshiCallback<>(User.class,
                result ->
                        postUser(listener, result));

        httpClient.newCall(request).enqueue(callback);

        return this;
    }

    private void postUser(DownloadListener<User> listener, User user) {
        mainHandler.post(() -> deliverUser(listener, user));
    }

    private static void deliverUser(DownloadListener<User> listener, User user) {
        listener.onResult(user);
    }
}
