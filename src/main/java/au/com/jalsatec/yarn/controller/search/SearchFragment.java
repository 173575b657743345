/*
 * Shows search results for a query taken from the fragment arguments, loaded page by page through
 * HackerNewsClient.searchStories. Each result arrives separately in addPost, which appends it to
 * the posts list that backs whichever adapter onViewCreated built: MultiPanePostsAdapter over a
 * plain ListView in multi-pane mode, or PostsAdapter over a SwipeListView otherwise. Opening a
 * post marks it read in visitedPostIds and in preferences, then routes by preference to comments,
 * job or article fragments or to an external viewer. postsAdapter is created in onViewCreated, and
 * every later callback that refreshes the list relies on that having happened first.
 */
package au.com.jalsatec.yarn.controller.search;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.controller.article.ArticleFragment;
import au.com.jalsatec.yarn.controller.comments.CommentsFragment;
import au.com.jalsatec.yarn.controller.job.JobFragment;
import au.com.jalsatec.yarn.controller.posts.MultiPanePostsAdapter;
import au.com.jalsatec.yarn.controller.posts.PostOptionClickListener;
import au.com.jalsatec.yarn.controller.posts.PostsAdapter;
import au.com.jalsatec.yarn.controller.user.UserFragment;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.model.PostOption;
import au.com.jalsatec.yarn.util.AnalyticsManager;
import au.com.jalsatec.yarn.util.AppBarOffsetRetriever;
import au.com.jalsatec.yarn.util.FragmentHelper;
import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;
import au.com.jalsatec.yarn.util.SharingHelper;
import au.com.jalsatec.yarn.util.hn.VoteTask;

import butterknife.Bind;
import butterknife.BindBool;
import butterknife.ButterKnife;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SearchFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener, PostOptionClickListener, AppBarOffsetRetriever {
    @Bind(R.id.posts_root)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.post_swipe_list)
    SwipeListView mPostSwipeList;
    @Bind(R.id.post_list)
    ListView mPostList;

    @BindBool(R.bool.multi_pane)
    boolean mMultiPane;

    /**
     * Set once in onViewCreated, depending on which list view the layout provides.
     */
    private ArrayAdapter<Post> postsAdapter;
    private HackerNewsClient hackerNewsClient;
    private SharedPreferencesManager preferences;
    /**
     * Index of the next page to request. loadPage sends the current value and then increments it,
     * and reload resets it to 0, so after startRefresh and two scroll loads it is 3.
     */
    private int page = 0;
    private String searchQuery;
    /**
     * Post most recently opened, which the multi-pane adapter is told about so it can mark it.
     */
    private Post selectedPost = null;

    /**
     * Backing list handed to the adapter. This class only changes it in place and calls
     * notifyDataSetChanged afterwards.
     */
    private final ArrayList<Post> posts = new ArrayList<>(90);
    /**
     * Read-post ids handed to the adapter. onResume rebuilds it from preferences and markVisited
     * adds to it.
     */
    private final Set<Integer> visitedPostIds = new HashSet<>();

    /**
     * Last app bar offset seen by onOffsetChanged, kept to compute how far the bar moved between
     * calls.
     */
    private int verticalOffset = 0;
    private final BaseSwipeListViewListener swipeListener = new BaseSwipeListViewListener() {

        @Override
        public void onStartOpen(int position, int action, boolean right) {
            // Pull-to-refresh is turned off here and in onStartClose, and turned back on
            // in onClosed.
            mSwipeRefreshLayout.setEnabled(false);
            super.onStartOpen(position, action, right);
        }

        @Override
        public void onStartClose(int position, boolean right) {
            mSwipeRefreshLayout.setEnabled(false);
            super.onStartClose(position, right);
        }

        @Override
        public void onClosed(int position) {
            mSwipeRefreshLayout.setEnabled(true);
            super.onClosed(position);
        }

        // Fires at the bottom of the swipe list. With page capped below 6, at most pages 0 to 5
        // are fetched. Once page reaches 6 the toast shows, unless a load is still spinning.
        @Override
        public void onLastListItem() {
            super.onLastListItem();
            if (postsAdapter.getCount() > 0) {
                if (page < 6) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadPage();
                } else if (!mSwipeRefreshLayout.isRefreshing()) {
                    Toast.makeText(getActivity(), "Reached end of feed", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            // Position indexes the adapter, which reads the same posts list that addPost fills.
            openPost(postsAdapter.getItem(position));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posts, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Must run before anything below, because the bound view fields and mMultiPane are read
        // straight after.
        ButterKnife.bind(this, v);

        hackerNewsClient = HackerNewsClient.getInstance(getContext());
        preferences = SharedPreferencesManager.getInstance(getActivity());

        // Multi-pane needs both the resource flag and the plain list in the layout. Otherwise the
        // swipe list is used if present.
        if (mMultiPane && mPostList != null) {
            postsAdapter = new MultiPanePostsAdapter(getActivity(), posts, visitedPostIds, new HashSet<Integer>(), new HashSet<Integer>());
            mPostList.setOnItemClickListener((parent, view, position, id) -> onPostItemClick(parent, view, position, id));
            mPostList.setAdapter(postsAdapter);
        } else if (mPostSwipeList != null) {
            postsAdapter = new PostsAdapter(getActivity(), posts, visitedPostIds, new HashSet<Integer>(), new HashSet<Integer>(), this);
            // Gives the swipe list the refresh layout it belongs to.
            mPostSwipeList.setSwipeRefreshLayout(mSwipeRefreshLayout);
            mPostSwipeList.setSwipeListViewListener(swipeListener);
            mPostSwipeList.setAdapter(postsAdapter);
        }

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // offset the refresh spinner by the action bar height
        TypedValue tv = new TypedValue();
        // Moves the spinner's start and rest positions below the bar. With a 168 px action bar,
        // start is 84 and end is 168 plus the swipe_refresh_offset dimension.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            int start = (int) (actionBarHeight * 0.5);
            int end = actionBarHeight + getResources().getDimensionPixelSize(R.dimen.swipe_refresh_offset);
            mSwipeRefreshLayout.setProgressViewOffset(false, start, end);
        }

        applyTheme();
        getActivity().supportInvalidateOptionsMenu();

        // A null bundle means a fresh screen, so the query comes from the arguments and loading
        // begins. Otherwise the state saved in onSaveInstanceState is restored without a network
        // call.
        if (savedInstanceState == null) {
            AnalyticsManager.getInstance(getActivity()).trackScreen(this.getClass());

            // get the search query from the arguments and start a search
            searchQuery = getArguments().getString("searchQuery");

            // Posted to the view's queue, so the first load starts only after onViewCreated
            // returns.
            mSwipeRefreshLayout.post(() -> startRefresh());
        } else {
            // restore the search query and the loaded posts
            searchQuery = savedInstanceState.getString("searchQuery");
            ArrayList<Post> loadedPosts = savedInstanceState.getParcelableArrayList("loadedPosts");
            posts.clear();
            posts.addAll(loadedPosts);

            postsAdapter.notifyDataSetChanged();
            // A post is reopened only when there are restored posts, the layout is multi-pane and
            // a selection exists.
            if (posts.size() > 0 && mMultiPane && selectedPost != null) {
                // reopen the selected post
                openPost(selectedPost);
            }
        }
    }

    /**
     * Click handler for the multi-pane ListView. The swipe list routes clicks through
     * onClickFrontView instead.
     */
    final void onPostItemClick(AdapterView parent, View view, int position, long id) {
        openPost(postsAdapter.getItem(position));
    }

    final void startRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        loadPage();
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save the search query and the posts loaded at this point
        outState.putString("searchQuery", searchQuery);
        // Saves the full list of loaded posts under the same key that onViewCreated reads back.
        outState.putParcelableArrayList("loadedPosts", posts);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the swipe list has items that can be left open.
        if (mPostSwipeList != null)
            mPostSwipeList.closeOpenedItems();

        // Rebuilt from preferences each time, so posts read on other screens show as visited here
        // too.
        visitedPostIds.clear();
        visitedPostIds.addAll(preferences.getReadPostIds());
        postsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onOptionClick(Post post, int option) {
        // Any other option does nothing. Vote flags are set locally as soon as the task starts,
        // without waiting for its result.
        switch (option) {
            case PostOption.UPVOTE:
                // Sends the post id, the direction and the post's own auth value for that
                // direction.
                new VoteTask(getActivity()).execute(String.valueOf(post.id), "up", post.upvoteAuth);
                post.upvoted = true;
                postsAdapter.notifyDataSetChanged();
                break;
            case PostOption.DOWNVOTE:
                new VoteTask(getActivity()).execute(String.valueOf(post.id), "down", post.downvoteAuth);
                post.downvoted = true;
                postsAdapter.notifyDataSetChanged();
                break;
            case PostOption.USER:
                Bundle userParams = new Bundle();
                userParams.putString("user", post.by);
                FragmentHelper.showFragment(getActivity(), UserFragment.class, userParams);
                break;
            case PostOption.SHARE:
                startActivity(SharingHelper.getPostShareIntent(post));
                break;
            case PostOption.COMMENTS:
                Bundle commentsParams = new Bundle();
                commentsParams.putParcelable("story", post);
                FragmentHelper.showFragment(getActivity(), CommentsFragment.class, commentsParams);
                break;
            case PostOption.ARTICLE:
                Bundle articleParams = new Bundle();
                articleParams.putParcelable("article", post);
                FragmentHelper.showFragment(getActivity(), ArticleFragment.class, articleParams);
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh works only while the app bar is fully expanded. The list scrolls
        // opposite to the bar's move: going from 0 to -40 gives a delta of -40 and
        // scrollListBy(40).
        mSwipeRefreshLayout.setEnabled(verticalOffset == 0);
        int delta = verticalOffset - this.verticalOffset;
        this.verticalOffset = verticalOffset;
        mPostSwipeList.scrollListBy(-delta);
    }

    @Override
    public int getAppBarOffset() {
        return verticalOffset;
    }
    /**
     * Card style drops list dividers unless the theme is amoled. Any other combination uses a 1 dp
     * divider rounded to pixels, for example 2 px at density 2.0.
     */
    private void applyTheme() {
        String theme = preferences.getString(getResources().getString(R.string.theme_key));
        String style = preferences.getString(getResources().getString(R.string.view_style_key));
        ListView list = mMultiPane ? mPostList : mPostSwipeList;
        if (list != null) {
            if (style.equalsIgnoreCase("card") && !theme.equalsIgnoreCase("amoled")) {
                list.setDividerHeight(0);
            } else {
                list.setDividerHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
            }
        }

        // Night and amoled tint the spinner grey or black, and multi-pane also gets a black
        // background. Every other theme uses the main colour.
        if (theme.equalsIgnoreCase("night") || theme.equalsIgnoreCase("amoled")) {
            if (theme.equalsIgnoreCase("night")) {
                mSwipeRefreshLayout.setColorSchemeResources(R.color.night_grey);
            } else {
                mSwipeRefreshLayout.setColorSchemeResources(android.R.color.black);
            }

            if (mMultiPane) {
                mSwipeRefreshLayout.setBackgroundColor(Color.BLACK);
            }
        } else {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.main);
        }
    }

    /**
     * Updates the in-memory set for immediate redraw and also stores the read post so onResume can
     * rebuild the set.
     */
    private void markVisited(Post post) {
        visitedPostIds.add(post.id);
        preferences.addReadPost(post);
        postsAdapter.notifyDataSetChanged();
    }

    private void loadPage() {
        // The current page is passed and then incremented before any result arrives. The listener
        // is called once per result.
        hackerNewsClient.searchStories(searchQuery, page++, new HackerNewsClient.DownloadListener<Post>() {
            @Override
            public void onResult(Post result) {
                addPost(result);
            }
        });
    }

    final void addPost(Post post) {
        // Results can arrive after the fragment is detached, so they are ignored then. contains
        // relies on Post equality to drop duplicates across pages, and null says that a page had
        // no hits.
        if (isAdded() && post != null && !posts.contains(post)) {
            posts.add(post);

            // In multi-pane mode, a post whose sortID is 0 is opened in the detail pane as soon as
            // it arrives.
            if (isAdded() && mMultiPane && post.sortID == 0) {
                openPost(post);
                getActivity().supportInvalidateOptionsMenu();
            }

            postsAdapter.notifyDataSetChanged();
        }
        // The spinner is stopped after every callback, including null or duplicate results.
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clears the client cache as well as the list and page, so page 0 is fetched again instead of
     * served from cache.
     */
    private void reload() {
        posts.clear();
        page = 0;
        postsAdapter.notifyDataSetChanged();
        hackerNewsClient.clearCache();
        loadPage();
    }

    /**
     * Routing depends first on the default_action preference. "comments" shows the discussion, and
     * any other value shows the content.
     */
    private void openPost(Post post) {
        String defaultAction = preferences.getString(getResources().getString(R.string.default_action_key));
        if (defaultAction.equalsIgnoreCase("comments")) {
            // Only jobs with text are opened, in JobFragment. A job without text gets a toast and
            // is not marked read.
            if (post.type.equalsIgnoreCase("job")) {
                if (!TextUtils.isEmpty(post.text)) {
                    Bundle params = new Bundle();
                    params.putParcelable("job", post);
                    selectedPost = post;
                    if (postsAdapter instanceof MultiPanePostsAdapter) {
                        ((MultiPanePostsAdapter) postsAdapter).setSelectedPost(selectedPost);
                    }
                    markVisited(post);
                    FragmentHelper.showFragment(getActivity(), JobFragment.class, params);
                } else {
                    Toast.makeText(getActivity(), "Jobs don't have comments", Toast.LENGTH_SHORT).show();
                }
            } else if (post.type.equalsIgnoreCase("poll") || post.type.equalsIgnoreCase("pollopt")) {
                Toast.makeText(getActivity(), "Story type currently not supported", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(post.url) && TextUtils.isEmpty(post.text)) {
                Toast.makeText(getActivity(), "Story type currently not supported", Toast.LENGTH_SHORT).show();
            } else {
                Bundle params = new Bundle();
                params.putParcelable("story", post);
                selectedPost = post;
                if (postsAdapter instanceof MultiPanePostsAdapter) {
                    ((MultiPanePostsAdapter) postsAdapter).setSelectedPost(selectedPost);
                }
                markVisited(post);
                FragmentHelper.showFragment(getActivity(), CommentsFragment.class, params);
            }
        } else {
            // "browser" sends the post URL, or the item page of a post without one, to an external
            // viewer. Any other value opens it in-app.
            String articleViewer = preferences.getString(getResources().getString(R.string.article_viewer_key));

            if (post.type.equalsIgnoreCase("poll") || post.type.equalsIgnoreCase("pollopt")) {
                Toast.makeText(getActivity(), "Story type currently not supported", Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(post.url)) {

                // A post with a url opens its url, either in an external viewer or in
                // ArticleFragment, whatever its type.
                selectedPost = post;
                if (postsAdapter instanceof MultiPanePostsAdapter) {
                    ((MultiPanePostsAdapter) postsAdapter).setSelectedPost(selectedPost);
                }
                markVisited(post);

                if (articleViewer.equalsIgnoreCase("browser")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.url)));
                } else {
                    Bundle params = new Bundle();
                    params.putParcelable("article", post);
                    FragmentHelper.showFragment(getActivity(), ArticleFragment.class, params);
                }

            } else if (post.type.equalsIgnoreCase("job")) {
                selectedPost = post;
                if (postsAdapter instanceof MultiPanePostsAdapter) {
                    ((MultiPanePostsAdapter) postsAdapter).setSelectedPost(selectedPost);
                }
                markVisited(post);

                if (articleViewer.equalsIgnoreCase("browser")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://news.ycombinator.com/item?id=" + post.id)));
                } else {
                    Bundle params = new Bundle();
                    params.putParcelable("job", post);
                    FragmentHelper.showFragment(getActivity(), JobFragment.class, params);
                }
            } else {
                // Any other post without a url falls back to its item page externally, or to
                // CommentsFragment in-app.
                selectedPost = post;
                if (postsAdapter instanceof MultiPanePostsAdapter) {
                    ((MultiPanePostsAdapter) postsAdapter).setSelectedPost(selectedPost);
                }
                markVisited(post);

                if (articleViewer.equalsIgnoreCase("browser")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://news.ycombinator.com/item?id=" + post.id)));
                } else {
                    Bundle params = new Bundle();
                    params.putParcelable("story", post);
                    FragmentHelper.showFragment(getActivity(), CommentsFragment.class, params);
                }
            }
        }
    }
}
