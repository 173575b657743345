/*
 * Shows a post's page in a WebView with a progress bar, plus an options menu for comments,
 * refresh, share, user, browser, voting and readability. onViewCreated reads the post from the
 * "article" argument and stores it in preferences. It then either restores saved WebView state or
 * loads the post URL. The two inner clients show and hide the progress bar as pages load and keep
 * followed links inside the WebView. Votes change the post's flags locally and invalidate the
 * menu, so onPrepareOptionsMenu tints or removes the vote items; navigateBack lets the host step
 * back through the WebView history.
 */
package au.com.jalsatec.yarn.controller.article;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.controller.comments.CommentsFragment;
import au.com.jalsatec.yarn.controller.user.UserFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.util.AnalyticsManager;
import au.com.jalsatec.yarn.util.FragmentHelper;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;
import au.com.jalsatec.yarn.util.SharingHelper;
import au.com.jalsatec.yarn.util.hn.VoteTask;

import butterknife.Bind;
import butterknife.ButterKnife;

public class ArticleFragment extends Fragment {

  /**
   * Read from the arguments on every view creation; its upvoted and downvoted flags are set here
   * after a vote and decide how the vote icons are drawn.
   */
  private Post post;
  private SharedPreferencesManager preferences;
  @Bind(R.id.article_webview) WebView mWebView;
  @Bind(R.id.article_progress) ProgressBar mDownloadProgress;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Init view
    return inflater.inflate(R.layout.fragment_article, container, false);
  }

  @Override @SuppressLint("SetJavaScriptEnabled")
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Bind views
    ButterKnife.bind(this, view);

    // Get bundled article
    post = getArguments().getParcelable("article");
    // Get shared preferences
    preferences = SharedPreferencesManager.getInstance(getActivity());
    // Store current post
    preferences.savePost(post);
    // Allow options menu
    setHasOptionsMenu(true);

    // Config views
    WebSettings settings = mWebView.getSettings();
    // Pinch zoom stays on without on-screen zoom buttons, and overview mode with a wide viewport
    // lays pages out zoomed out to their full width. JavaScript must be enabled for the
    // readability action, which runs a javascript: URL in the page.
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);

    // Set webview client
    mWebView.setWebViewClient(new ArticleWebViewClient());
    // The web client keeps link taps in this view, and both clients update mDownloadProgress,
    // which is why both are detached in onDestroyView.
    mWebView.setWebChromeClient(new ArticleWebChromeClient());

    // Check for saved instance
    if (savedInstanceState != null) {
      // Restore state
      mWebView.restoreState(savedInstanceState);
    } else {
      // Load from post
      mWebView.loadUrl(post.url);
      // Set visible
      mDownloadProgress.setVisibility(View.VISIBLE);
      // The bar is reset only on a fresh load; a restored view gets its history back instead of
      // reloading, and screen tracking likewise runs once per fresh load.
      mDownloadProgress.setProgress(0);
      // Analytics
      AnalyticsManager.getInstance(getActivity()).trackScreen(getClass());
    }
  }

  @Override
  public void onDestroyView() {
    // Clear webview client
    mWebView.setWebViewClient(null);
    // The clients are detached before loading stops and before unbind nulls mDownloadProgress, so
    // a late page or progress callback cannot reach a cleared field.
    mWebView.setWebChromeClient(null);
    // Stop webview
    mWebView.stopLoading();
    // Clean up webview
    mWebView.destroyDrawingCache();
    // The cache is cleared including disk files and the history is dropped, so nothing from this
    // article is kept once the view goes.
    mWebView.clearCache(true);
    mWebView.clearHistory();

    // ButterKnife
    ButterKnife.unbind(this);

    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // mWebView is null once unbind has run, so state is saved only while the view exists;
    // saveState writes the back/forward list into the bundle that onViewCreated later restores.
    if (mWebView != null) {
      mWebView.saveState(outState);
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();

    // Clean web view, if the view still exists
    if (mWebView != null) {
      mWebView.destroyDrawingCache();
      mWebView.clearCache(true);
      mWebView.clearHistory();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_article, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // The cast requires the host to be YarnActivity; while it reports loading, the menu is left as
    // inflated.
    if (isAdded() && !((YarnActivity) getActivity()).isLoading()) {
      // Only configure the menu once the fragment has been added
      // and the activity is not loading

      // Hide comments for job or empty post types
      if ((post.type == null) || post.type.equalsIgnoreCase("job")) {
        // A null type is treated like a job, so the comments group is hidden in both cases.
        menu.removeGroup(R.id.action_comments);
      }

      // Check if user is logged in
      boolean loggedIn =
        !TextUtils.isEmpty(preferences.getUserCookie());

      // Check if the user has already upvoted or downvoted the post
      if (post.upvoted) {
        // Already upvoted
        menu.findItem(R.id.action_upvote)
          .getIcon()
          .setColorFilter(
            ContextCompat.getColor(getActivity(), R.color.upvote_dark),
            PorterDuff.Mode.MULTIPLY
          );
      } else if (loggedIn && TextUtils.isEmpty(post.upvoteAuth)) {
        // Logged in but no upvote auth, remove option
        menu.removeItem(R.id.action_upvote);
      } else {
        // Clear upvote filter
        menu.findItem(R.id.action_upvote)
          .getIcon()
          .clearColorFilter();
      }

      // Each vote item takes one of three states, and the downvote item mirrors the upvote one. If
      // already voted, the icon is tinted by multiplying with the vote colour. If logged in with
      // no vote auth, the item is removed. Otherwise the tint is cleared, so a logged-out user
      // still sees the item and tapping it shows the login toast.
      if (post.downvoted) {
        // Already downvoted
        menu.findItem(R.id.action_downvote)
          .getIcon()
          .setColorFilter(
            ContextCompat.getColor(getActivity(), R.color.downvote_dark),
            PorterDuff.Mode.MULTIPLY
          );
      } else if (loggedIn && TextUtils.isEmpty(post.downvoteAuth)) {
        // Logged in but no downvote auth, remove option
        menu.removeItem(R.id.action_downvote);
      } else {
        // Clear downvote filter
        menu.findItem(R.id.action_downvote)
          .getIcon()
          .clearColorFilter();
      }
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // Handled items return true; any other id falls to default and returns false, so other
    // handlers may consume it.
    boolean result = true;
    switch (menuItem.getItemId()) {
      case R.id.action_comments:
        // Bundle post
        Bundle commentArguments = new Bundle();
        // The comments screen gets the whole post under the "story" key, while the user screen
        // below gets only the author under "user".
        commentArguments.putParcelable("story", post);
        // Show comments
        FragmentHelper.showFragment(
          getActivity(),
          CommentsFragment.class,
          commentArguments
        );
        break;
      case R.id.action_refresh:
        mWebView.reload();
        break;
      case R.id.action_share: // Share
        startActivity(SharingHelper.getPostShareIntent(post));
        break;
      case R.id.action_user:
        /* User information */
        // Bundle username
        Bundle userArguments = new Bundle();
        userArguments.putSerializable("user", post.by);
        // Show user
        FragmentHelper.showFragment(
                getActivity(),
                UserFragment.class,
                userArguments
        );
        break;
      case R.id.action_browser:
        /* Open in browser */
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.url)));
        break;
      case R.id.action_upvote:
        // The vote is sent with the post id, direction and auth token, and the local flag is set
        // at once without waiting for the task. Invalidating the menu then runs
        // onPrepareOptionsMenu to tint the icon.
        if (TextUtils.isEmpty(preferences.getUserCookie())) {
          // Not logged in
          Toast.makeText(getActivity(), "Must be logged in to vote", Toast.LENGTH_SHORT).show();
        } else {
          // Perform upvote
          new VoteTask(getActivity())
            .execute(
              String.valueOf(post.id),
              "up",
              post.upvoteAuth
            );
          // Update local post
          post.upvoted = true;
          // Invalidate options menu
          getActivity().supportInvalidateOptionsMenu();
        }
        break;
      case R.id.action_downvote:
        if (TextUtils.isEmpty(preferences.getUserCookie())) {
          // Not logged in
          Toast.makeText(getActivity(), "Must be logged in to vote", Toast.LENGTH_SHORT).show();
        } else {
          // Perform downvote
          new VoteTask(getActivity())
            .execute(
              String.valueOf(post.id),
              "down",
              post.downvoteAuth
            );
          // Update local post
          post.downvoted = true;
          // Invalidate options menu
          getActivity().supportInvalidateOptionsMenu();
        }
        break;
      // prefShowAds picks the path. When it is true, an upgrade dialog is shown whose Upgrade
      // button calls onUpgradeConfirmed. When it is false, a javascript: URL is run in the current
      // page, which depends on JavaScript being enabled in onViewCreated.
      case R.id.action_readability:
        // Check if we're running the free version
        if (preferences.getBoolean("prefShowAds")) {
          // Create dialog for free user
          AlertDialog upgradeDialog =
            new AlertDialog.Builder(getActivity())
            .setTitle("Upgrade to Pro")
            .setMessage(
              "Remove ads\n" +
                "Add readability support"
            )
            .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int which) {
                onUpgradeConfirmed(dialogInterface, which);
              }
            })
            .setNegativeButton("Cancel", null)
            .create();
          // Set cancelable
          upgradeDialog.setCanceledOnTouchOutside(true);
          upgradeDialog.show();
        } else {
          // Open readability
          Toast.makeText(getActivity(), "Opening in readability", Toast.LENGTH_SHORT).show();
          // Execute readability opening
          mWebView.loadUrl("javascript:(%0A%28function%28%29%7Bwindow.baseUrl%3D%27//www.readability.com%27%3Bwindow.readabilityToken%3D%27%27%3Bvar%20s%3Ddocument.createElement%28%27script%27%29%3Bs.setAttribute%28%27type%27%2C%27text/javascript%27%29%3Bs.setAttribute%28%27charset%27%2C%27UTF-8%27%29%3Bs.setAttribute%28%27src%27%2CbaseUrl%2B%27/bookmarklet/read.js%27%29%3Bdocument.documentElement.appendChild%28s%29%3B%7D%29%28%29)");
        }
        break;
      default:
        result = false;
    }
    return result;
  }

  /**
   * Called from the upgrade dialog's positive button; the purchase starts only when the host is
   * YarnActivity, otherwise a toast reports the failure.
   */
  final void onUpgradeConfirmed(DialogInterface dialog, int which) {
    if (getActivity() instanceof YarnActivity) {
      ((YarnActivity) getActivity()).startPurchase();
    } else {
      // Edge case where Activity is not Yarn Activity
      Toast.makeText(getActivity(), "Error initiating purchase", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Returns true when it used up a back step in the WebView history, or false when there is none,
   * so the caller can handle back itself.
   */
  public boolean navigateBack() {
    // Check webview can go back
    if (mWebView.canGoBack()) {
      // Go back in navigation
      mWebView.goBack();
      return true;
    } else {
      return false;
    }
  }


  /**
   * Copies page load progress, from 0 to 100, onto mDownloadProgress.
   */
  private class ArticleWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);

      // Set progress
      mDownloadProgress.setProgress(newProgress);
      // Hide progress bar if complete
      if (newProgress > 95) {
        // Above 95, for example at 96, the bar hides before the page has finished, while 95 leaves
        // it showing; onPageFinished hides it as well.
        mDownloadProgress.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Shows and resets the bar when a page starts and hides it when the page finishes, so each
   * followed link gets its own progress run.
   */
  private class ArticleWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Loading the URL here and returning true keeps every link followed in the page inside this
      // WebView rather than handing it to another app, and each such load adds to the history that
      // navigateBack walks.
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Make progress visible
      mDownloadProgress.setVisibility(View.VISIBLE);
      mDownloadProgress.setProgress(0);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Hide progress
      mDownloadProgress.setVisibility(View.GONE);
    }
  }

}
