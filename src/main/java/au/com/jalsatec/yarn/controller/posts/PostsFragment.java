/*
 * Shows a paged feed of posts of one PostType, kept in loadedPosts and drawn by an adapter that
 * shares that list and the read, upvoted and downvoted id sets. A fresh view posts
 * startRefreshIfAdded, which calls loadNextPage; HackerNewsClient then hands each post to addPost,
 * which inserts it in sortID order. When a user cookie is stored, DownloadPageDataTask also fills
 * websitePostData with vote tokens, and applyUserState copies them onto the posts. Pull-to-refresh
 * runs reloadFeed, which resets everything to page 0, and reaching the end of the swipe list loads
 * the next page. Taps and swipe options open comments, article, job or user screens, or the
 * browser, as the preferences choose.
 */
package au.com.jalsatec.yarn.controller.posts;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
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
import au.com.jalsatec.yarn.controller.user.UserFragment;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.model.PostOption;
import au.com.jalsatec.yarn.model.PostType;
import au.com.jalsatec.yarn.model.WebsitePostData;
import au.com.jalsatec.yarn.util.AnalyticsManager;
import au.com.jalsatec.yarn.util.AppBarOffsetRetriever;
import au.com.jalsatec.yarn.util.AsyncTaskCompleteListener;
import au.com.jalsatec.yarn.util.FragmentHelper;
import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;
import au.com.jalsatec.yarn.util.SharingHelper;
import au.com.jalsatec.yarn.util.hn.DownloadPageDataTask;
import au.com.jalsatec.yarn.util.hn.VoteTask;

import butterknife.Bind;
import butterknife.BindBool;
import butterknife.ButterKnife;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PostsFragment extends Fragment
    implements AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener, PostOptionClickListener, AppBarOffsetRetriever {
  /**
   * Index of the next page to request. loadNextPage post-increments it, so it is 1 while page 0
   * loads. addPost reads it to find where the newest page begins.
   */
  private int page = 0;

  /**
   * Replaced in onViewCreated from the arguments or the saved state, so HOME only holds until the
   * view exists.
   */
  private int postType = PostType.HOME;

  /**
   * Vote tokens keyed by post id, merged in from DownloadPageDataTask results and emptied by
   * reloadFeed.
   */
  private final SparseArray<WebsitePostData> websitePostData = new SparseArray<>();

  /**
   * The same list instance is passed to the adapter, so it is changed in place and followed by
   * notifyDataSetChanged, never replaced.
   */
  private final ArrayList<Post> loadedPosts = new ArrayList<>(90);

  /**
   * These three sets are also shared with the adapter. onResume refills them from preferences.
   */
  private final Set<Integer> readPostIds = new HashSet<>();

  private final Set<Integer> upvotedIds = new HashSet<>();

  private final Set<Integer> downvotedIds = new HashSet<>();

  /**
   * Either a MultiPanePostsAdapter or a PostsAdapter, chosen in onViewCreated by which list view
   * was bound.
   */
  private ArrayAdapter<Post> postAdapter;

  private HackerNewsClient hackerNewsClient;

  private SharedPreferencesManager preferences;

  @Bind(R.id.posts_root)
  SwipeRefreshLayout mSwipeRefreshLayout;

  @Bind(R.id.post_swipe_list)
  SwipeListView mPostSwipeList;

  @Bind(R.id.post_list)
  ListView mPostList;

  @BindBool(R.bool.multi_pane) boolean mMultiPane;

  /**
   * Last verticalOffset reported by the AppBarLayout. It is kept so onOffsetChanged can scroll the
   * list by the change rather than by the absolute offset.
   */
  private int appBarOffset = 0;

  private final AsyncTaskCompleteListener<SparseArray<WebsitePostData>> websiteDataListener =
      new AsyncTaskCompleteListener<SparseArray<WebsitePostData>>() {
        @Override
        public void onTaskComplete(SparseArray<WebsitePostData> result) {
          // Posts can arrive before or after their website data. Re-applying state to every loaded
          // post here covers the case where the posts came first, and addPost covers the other
          // case.
          final int resultLen = result.size();
          for (int i = 0; i < resultLen; ++i) {
            websitePostData.put(result.keyAt(i), result.valueAt(i));
          }
          final int loadedLen = loadedPosts.size();
          for (int i = 0; i < loadedLen; ++i) {
            applyUserState(loadedPosts.get(i));
          }
          postAdapter.notifyDataSetChanged();
        }
      };

  /**
   * Only the swipe list uses this listener. Pull-to-refresh is off from the moment a row starts to
   * open or close until onClosed.
   */
  private final BaseSwipeListViewListener swipeListener = new BaseSwipeListViewListener() {
    @Override
    public void onStartOpen(int position, int action, boolean right) {
      // Pull-to-refresh stays disabled after these calls until onClosed turns it back on.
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

    @Override
    public void onLastListItem() {
      super.onLastListItem();
      // Nothing happens while the list is empty. Paging stops after six pages (page 0 to 5), and
      // the Jobs feed never pages. The end-of-feed toast is held back while a load is still running.
      if (postAdapter.getCount() > 0) {
        // Automatically load next page on reaching the end
        if (page < 6 && postType != PostType.JOBS) {
          // The spinner is shown before the load starts; addPost hides it again.
          mSwipeRefreshLayout.setRefreshing(true);
          loadNextPage();
        } else if (!mSwipeRefreshLayout.isRefreshing()) {
          // No more data available for this feed
          Toast.makeText(getActivity(), "Reached end of feed", Toast.LENGTH_SHORT).show();
        }
      }
    }

    @Override
    public void onClickFrontView(int position) {
      super.onClickFrontView(position);
      openPost(postAdapter.getItem(position));
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_posts, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    ButterKnife.bind(this, view);

    // clearCache returns the client, so the call can be chained. Each new view starts with an
    // empty cache.
    hackerNewsClient = HackerNewsClient.getInstance(getContext()).clearCache();
    preferences = SharedPreferencesManager.getInstance(getActivity());

    // Multi-pane mode needs the plain list in the layout. Otherwise the swipe list is used, which
    // also carries the swipe options and auto-paging.
    if (mMultiPane && mPostList != null) {
      postAdapter = new MultiPanePostsAdapter(getActivity(), loadedPosts, readPostIds, upvotedIds, downvotedIds);
      mPostList.setOnItemClickListener((adapterView, itemView, position, id) -> onItemClick(adapterView, itemView, position, id));
      mPostList.setAdapter(postAdapter);
    } else if(mPostSwipeList != null) {
      postAdapter = new PostsAdapter(getActivity(), loadedPosts, readPostIds, upvotedIds, downvotedIds, this);
      mPostSwipeList.setSwipeRefreshLayout(mSwipeRefreshLayout);
      mPostSwipeList.setSwipeListViewListener(swipeListener);
      mPostSwipeList.setAdapter(postAdapter);
      // View.setNestedScrollingEnabled exists only from API 21 onward.
      if (Build.VERSION.SDK_INT >= 21) {
        mPostSwipeList.setNestedScrollingEnabled(true);
      }
    }
    mSwipeRefreshLayout.setOnRefreshListener(this);

    TypedValue typedValue = new TypedValue();
    if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
      int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
      // The spinner starts at half the action bar height and ends below the bar. For example, a
      // 168 px bar gives a start of 84 px and an end of 168 px plus swipe_refresh_offset.
      mSwipeRefreshLayout.setProgressViewOffset(false, (int) (actionBarHeight * 0.5),
          actionBarHeight + getResources().getDimensionPixelSize(R.dimen.swipe_refresh_offset));
    }

    applyViewStyle();

    if (savedInstanceState == null) {
      postType = getArguments().getInt("postType");
      trackScreen();
      // The first load runs as a later message on the view's queue. By that time the fragment may
      // have been removed, which is why startRefreshIfAdded checks isAdded.
      mSwipeRefreshLayout.post(() -> startRefreshIfAdded());
    } else {
      postType = savedInstanceState.getInt("postType");
      // page is restored together with the posts, so the next automatic load continues after the
      // pages already shown. websitePostData is not restored.
      page = savedInstanceState.getInt("page");
      final ArrayList<Post> parcelablePosts = savedInstanceState.getParcelableArrayList("loadedPosts");
      loadedPosts.clear();
      loadedPosts.addAll(parcelablePosts);
      postAdapter.notifyDataSetChanged();
      // In multi-pane mode the first post is reopened in the detail pane. With the browser viewer,
      // openPostDetails is used, which shows the post without launching the browser.
      if (loadedPosts.size() > 0 && mMultiPane) {
        if (preferences.getString(getResources().getString(R.string.article_viewer_key)).equalsIgnoreCase("browser")) {
          openPostDetails(loadedPosts.get(0));
        } else {
          openPost(loadedPosts.get(0));
        }
      }
    }
  }

  /**
   * Used by the multi-pane list; the swipe list opens posts through swipeListener.onClickFrontView instead.
   */
  final void onItemClick(AdapterView parent, View view, int position, long id) {
    openPost(postAdapter.getItem(position));
  }

  final void startRefreshIfAdded() {
    if (isAdded()) {
      mSwipeRefreshLayout.setRefreshing(true);
      loadNextPage();
    }
  }

  @Override
  public void onDestroyView() {
    // Nulls the bound views so the fragment holds no references to the destroyed view hierarchy.
    ButterKnife.unbind(this);
    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putParcelableArrayList("loadedPosts", loadedPosts);
    outState.putInt("postType", postType);
    outState.putInt("page", page);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Closes any row left swiped open before the fragment was paused.
    if (!mMultiPane && mPostSwipeList != null) {
      mPostSwipeList.closeOpenedItems();
    }
    // Reloading from preferences picks up reads and votes stored while this fragment was not in
    // the foreground.
    readPostIds.clear();
    upvotedIds.clear();
    downvotedIds.clear();
    readPostIds.addAll(preferences.getReadPostIds());
    upvotedIds.addAll(preferences.getUpvotedIds());
    downvotedIds.addAll(preferences.getDownvotedIds());
    postAdapter.notifyDataSetChanged();
  }

  @Override
  public void onRefresh() {
    reloadFeed();
  }

  @Override
  public void onOptionClick(Post item, int option) {
    switch (option) {
      case PostOption.UPVOTE:
        // The vote is sent with the post id, the direction and the token from the website data.
        // The post is marked voted at once, without waiting for the task to finish.
        new VoteTask(getActivity()).execute(String.valueOf(item.id), "up", item.upvoteAuth);
        item.upvoted = true;
        postAdapter.notifyDataSetChanged();
        break;
      case PostOption.DOWNVOTE:
        new VoteTask(getActivity()).execute(String.valueOf(item.id), "down", item.downvoteAuth);
        item.downvoted = true;
        postAdapter.notifyDataSetChanged();
        break;
      case PostOption.USER:
        Bundle userArgs = new Bundle();
        userArgs.putSerializable("user", item.by);
        FragmentHelper.showFragment(getActivity(), UserFragment.class, userArgs);
        break;
      case PostOption.SHARE:
        startActivity(SharingHelper.getPostShareIntent(item));
        break;
      case PostOption.COMMENTS:
        Bundle commentsArgs = new Bundle();
        commentsArgs.putParcelable("story", item);
        FragmentHelper.showFragment(getActivity(), CommentsFragment.class, commentsArgs);
        break;
      case PostOption.ARTICLE:
        // With a url, the post opens in the browser or in ArticleFragment. With no url, a job
        // opens in JobFragment and anything else opens its comments. Only that last branch selects
        // the post and marks it read.
        if (!TextUtils.isEmpty(item.url)) {
          if (preferences.getString(getResources().getString(R.string.article_viewer_key))
              .equalsIgnoreCase("browser")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
          } else {
            Bundle articleArgs = new Bundle();
            articleArgs.putParcelable("article", item);
            FragmentHelper.showFragment(getActivity(), ArticleFragment.class, articleArgs);
          }
        } else if (item.type.equalsIgnoreCase("job")) {
          Bundle jobArgs = new Bundle();
          jobArgs.putParcelable("job", item);
          FragmentHelper.showFragment(getActivity(), JobFragment.class, jobArgs);
        } else {
          if (postAdapter instanceof MultiPanePostsAdapter) {
            ((MultiPanePostsAdapter) postAdapter).setSelectedPost(item);
          }
          markPostRead(item);
          Bundle storyArgs = new Bundle();
          storyArgs.putParcelable("story", item);
          FragmentHelper.showFragment(getActivity(), CommentsFragment.class, storyArgs);
        }
        break;
    }
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // Pull-to-refresh is allowed only while the app bar is fully expanded.
    mSwipeRefreshLayout.setEnabled(verticalOffset == 0);
    // For example, an offset going from -20 to -50 gives a change of -30, so the list scrolls down
    // by 30 px to follow the bar.
    int offset = verticalOffset - appBarOffset;
    appBarOffset = verticalOffset;
    mPostSwipeList.scrollListBy(-offset);
  }

  @Override
  public int getAppBarOffset() {
    return appBarOffset;
  }

  /**
   * Read from the arguments, so the feed is known as soon as the fragment is attached, before its
   * view sets postType.
   */
  public int getPostType() {
    return getArguments().getInt("postType");
  }

  /**
   * Card style drops the list dividers unless the theme is amoled; every other case gets a 1 dp
   * divider rounded to pixels. The spinner colours follow the theme, and the night and amoled
   * themes also paint the root black in multi-pane mode.
   */
  private void applyViewStyle() {
    String theme = preferences.getString(getResources().getString(R.string.theme_key));
    String viewStyle = preferences.getString(getResources().getString(R.string.view_style_key));
    ListView list = mMultiPane ? mPostList : mPostSwipeList;
    if (list != null) {
      if (viewStyle.equalsIgnoreCase("card") && !theme.equalsIgnoreCase("amoled")) {
        list.setDividerHeight(0);
      } else {
        list.setDividerHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
            getResources().getDisplayMetrics())));
      }
    }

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
   * Updates the in-memory set for the adapter and also stores the read post through the
   * preferences.
   */
  private void markPostRead(Post post) {
    readPostIds.add(post.id);
    preferences.addReadPost(post);
    postAdapter.notifyDataSetChanged();
  }

  private void loadNextPage() {
    // Website data, which carries the vote tokens, is requested only when a user cookie is stored,
    // and never for the Jobs and Top feeds.
    if (!TextUtils.isEmpty(preferences.getUserCookie())
        && postType != PostType.JOBS && postType != PostType.TOP) {
      new DownloadPageDataTask(getActivity(), page, postType, websiteDataListener).execute();
    }
    // The current page is requested and page then moves on. Each loaded post comes back through
    // addPost.
    hackerNewsClient.loadStories(postType, page++, this::addPost);
  }

  final void addPost(Post post) {
    // Results that come back after the fragment is detached are ignored. Posts already in the list
    // are dropped, as judged by Post.equals, and null says that a page had no posts.
    if (isAdded() && post != null && !loadedPosts.contains(post)) {
      applyUserState(post);
      // Only the newest page is searched for the insert point. For example, while page 1 loads
      // page is 2, so the search starts at index 30. If indices 30 and 31 hold sortIDs 31 and 33,
      // a post with sortID 32 goes in at index 31. A post with no larger sortID is appended.
      final int startIndex = Math.max((page - 1) * 30, 0);
      final int loadedLen = loadedPosts.size();
      boolean added = false;
      for (int i = startIndex; i < loadedLen; ++i) {
        if (loadedPosts.get(i).sortID > post.sortID) {
          loadedPosts.add(i, post);
          added = true;
          break;
        }
      }
      if (!added) {
        loadedPosts.add(post);
      }
      // In multi-pane mode, the post with sortID 0 is opened in the detail pane as soon as it
      // arrives, and the options menu is rebuilt.
      if (mMultiPane && post.sortID == 0) {
        if (preferences.getString(getResources().getString(R.string.article_viewer_key)).equalsIgnoreCase("browser")) {
          openPostDetails(post);
        } else {
          openPost(post);
        }
        getActivity().supportInvalidateOptionsMenu();
      }
      postAdapter.notifyDataSetChanged();
    }
    // The spinner stops when the first answer of a load arrives, not when the whole page is in.
    if (isAdded()) {
      mSwipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * Flags are only ever set to true here, never cleared. Clearing a stale vote therefore relies on
   * the post objects being replaced, as reloadFeed does.
   */
  private void applyUserState(Post post) {
    final WebsitePostData postData = websitePostData.get(post.id);
    if (postData != null) {
      post.upvoteAuth = postData.upvoteAuth;
      post.downvoteAuth = postData.downvoteAuth;
    }
    if (upvotedIds.contains(post.id)) {
      post.upvoted = true;
    }
    if (downvotedIds.contains(post.id)) {
      post.downvoted = true;
    }
  }

  /**
   * Read ids are kept across a reload, but vote ids are re-read from preferences. The adapter is
   * notified before loading so the list empties at once. The cache is cleared first so page 0 is
   * fetched anew.
   */
  private void reloadFeed() {
    loadedPosts.clear();
    websitePostData.clear();
    upvotedIds.clear();
    upvotedIds.addAll(preferences.getUpvotedIds());
    downvotedIds.clear();
    downvotedIds.addAll(preferences.getDownvotedIds());
    page = 0;
    postAdapter.notifyDataSetChanged();
    hackerNewsClient.clearCache();
    loadNextPage();
  }

  /**
   * The default_action_key preference decides the route. With comments, a job with text opens
   * JobFragment and other posts need a url or text to open their comments. Otherwise a post with a
   * url opens as an article, or in the browser plus its comments. A post with no url opens
   * JobFragment or its comments, and with the browser viewer also its page on
   * news.ycombinator.com. Polls only show a toast. Each route that opens a post selects it and
   * marks it read.
   */
  private void openPost(Post post) {
    if (preferences.getString(getResources().getString(R.string.default_action_key))
        .equalsIgnoreCase("comments")) {
      if (post.type.equalsIgnoreCase("job")) {
        if (!TextUtils.isEmpty(post.text)) {
          Bundle jobArgs = new Bundle();
          jobArgs.putParcelable("job", post);
          if (postAdapter instanceof MultiPanePostsAdapter) {
            ((MultiPanePostsAdapter) postAdapter).setSelectedPost(post);
          }
          markPostRead(post);
          FragmentHelper.showFragment(getActivity(), JobFragment.class, jobArgs);
        } else {
          Toast.makeText(getActivity(), "Jobs don't have comments", Toast.LENGTH_SHORT).show();
        }
      } else if (post.type.equalsIgnoreCase("poll") || post.type.equalsIgnoreCase("pollopt")) {
        Toast.makeText(getActivity(), "Story type currently not supported", Toast.LENGTH_SHORT).show();
      } else {
        if (!TextUtils.isEmpty(post.url) || !TextUtils.isEmpty(post.text)) {
          Bundle storyArgs = new Bundle();
          storyArgs.putParcelable("story", post);
          if (postAdapter instanceof MultiPanePostsAdapter) {
            ((MultiPanePostsAdapter) postAdapter).setSelectedPost(post);
          }
          markPostRead(post);
          FragmentHelper.showFragment(getActivity(), CommentsFragment.class, storyArgs);
        } else {
          Toast.makeText(getActivity(), "Story type currently not supported", Toast.LENGTH_SHORT).show();
        }
      }
    } else {
      String viewer = preferences.getString(getResources().getString(R.string.article_viewer_key));
      if (post.type.equalsIgnoreCase("poll") || post.type.equalsIgnoreCase("pollopt")) {
        Toast.makeText(getActivity(), "Story type currently not supported", Toast.LENGTH_SHORT).show();
      } else if (!TextUtils.isEmpty(post.url)) {
        if (postAdapter instanceof MultiPanePostsAdapter) {
          ((MultiPanePostsAdapter) postAdapter).setSelectedPost(post);
        }
        markPostRead(post);
        if (viewer.equalsIgnoreCase("browser")) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.url)));
          Bundle storyArgs = new Bundle();
          storyArgs.putParcelable("story", post);
          FragmentHelper.showFragment(getActivity(), CommentsFragment.class, storyArgs);
        } else {
          Bundle articleArgs = new Bundle();
          articleArgs.putParcelable("article", post);
          FragmentHelper.showFragment(getActivity(), ArticleFragment.class, articleArgs);
        }
      } else {
        if (post.type.equalsIgnoreCase("job")) {
          if (postAdapter instanceof MultiPanePostsAdapter) {
            ((MultiPanePostsAdapter) postAdapter).setSelectedPost(post);
          }
          markPostRead(post);
          if (viewer.equalsIgnoreCase("browser")) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://news.ycombinator.com/item?id=" + post.id)));
          }
          Bundle jobArgs = new Bundle();
          jobArgs.putParcelable("job", post);
          FragmentHelper.showFragment(getActivity(), JobFragment.class, jobArgs);
        } else {
          if (postAdapter instanceof MultiPanePostsAdapter) {
            ((MultiPanePostsAdapter) postAdapter).setSelectedPost(post);
          }
          markPostRead(post);
          if (viewer.equalsIgnoreCase("browser")) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://news.ycombinator.com/item?id=" + post.id)));
          }
          Bundle storyArgs = new Bundle();
          storyArgs.putParcelable("story", post);
          FragmentHelper.showFragment(getActivity(), CommentsFragment.class, storyArgs);
        }
      }
    }
  }

  /**
   * Follows the comments route of openPost, but does nothing when the post has no content and
   * never shows a toast or starts the browser.
   */
  private void openPostDetails(Post post) {
    if (post.type.equalsIgnoreCase("job")) {
      if (!TextUtils.isEmpty(post.text)) {
        Bundle jobArgs = new Bundle();
        jobArgs.putParcelable("job", post);
        if (postAdapter instanceof MultiPanePostsAdapter) {
          ((MultiPanePostsAdapter) postAdapter).setSelectedPost(post);
        }
        markPostRead(post);
        FragmentHelper.showFragment(getActivity(), JobFragment.class, jobArgs);
      }
    } else {
      if (!TextUtils.isEmpty(post.url) || !TextUtils.isEmpty(post.text)) {
        Bundle storyArgs = new Bundle();
        storyArgs.putParcelable("story", post);
        if (postAdapter instanceof MultiPanePostsAdapter) {
          ((MultiPanePostsAdapter) postAdapter).setSelectedPost(post);
        }
        markPostRead(post);
        FragmentHelper.showFragment(getActivity(), CommentsFragment.class, storyArgs);
      }
    }
  }

  private void trackScreen() {
    // Each PostType maps to a named screen; any other value is tracked by class name.
    switch (postType) {
      case PostType.HOME:
        AnalyticsManager.getInstance(getActivity()).trackScreen("Home");
        break;
      case PostType.TOP:
        AnalyticsManager.getInstance(getActivity()).trackScreen("Top");
        break;
      case PostType.NEW:
        AnalyticsManager.getInstance(getActivity()).trackScreen("New");
        break;
      case PostType.SHOW:
        AnalyticsManager.getInstance(getActivity()).trackScreen("Show");
        break;
      case PostType.ASK:
        AnalyticsManager.getInstance(getActivity()).trackScreen("Ask");
        break;
      case PostType.JOBS:
        AnalyticsManager.getInstance(getActivity()).trackScreen("Jobs");
        break;
      default:
        AnalyticsManager.getInstance(getActivity()).trackScreen(getClass());
        break;
    }
  }
}
