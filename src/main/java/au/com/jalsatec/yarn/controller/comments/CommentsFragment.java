/*
 * Shows a Hacker News item and its comment tree in a swipeable list whose header holds the post's
 * title, byline, stats and text. The item is fetched again through HackerNewsClient on first
 * display and on pull-to-refresh, and then each kid id is fetched one by one. Top-level comments
 * are appended to a shared list, and deeper ones are stored depth by depth in each parent's
 * comments array. When a username is set, DownloadCommentDataTask supplies vote and reply
 * authorizations, which CommentsAdapter shares through the same collection instances. Votes,
 * replies, shares and user views come from the options menu, the header reply button and the
 * adapter callback. The post, the comments and the collapsed ids are kept through the saved
 * instance state.
 */
package au.com.jalsatec.yarn.controller.comments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.controller.article.ArticleFragment;
import au.com.jalsatec.yarn.controller.user.UserFragment;
import au.com.jalsatec.yarn.controller.yarn.YarnActivity;
import au.com.jalsatec.yarn.model.Comment;
import au.com.jalsatec.yarn.model.CommentOption;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.model.WebsiteCommentData;
import au.com.jalsatec.yarn.util.AnalyticsManager;
import au.com.jalsatec.yarn.util.AppBarOffsetRetriever;
import au.com.jalsatec.yarn.util.AsyncTaskCompleteListener;
import au.com.jalsatec.yarn.util.FragmentHelper;
import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;
import au.com.jalsatec.yarn.util.SharingHelper;
import au.com.jalsatec.yarn.util.hn.CommentTask;
import au.com.jalsatec.yarn.util.hn.DownloadCommentDataTask;
import au.com.jalsatec.yarn.util.hn.ReplyTask;
import au.com.jalsatec.yarn.util.hn.VoteTask;

import butterknife.Bind;
import butterknife.BindBool;
import butterknife.ButterKnife;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Fragment to show comments for a post
 */
public class CommentsFragment extends Fragment
        implements AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener, CommentsAdapter.CommentOptionClickListener,
        AppBarOffsetRetriever, AsyncTaskCompleteListener<WebsiteCommentData> {

    /**
     * The three bound fields are filled by the generated ViewBinder in onViewCreated; the two
     * views are nulled again in onDestroyView.
     */
    @Bind(R.id.comments_root) SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.comments_list) SwipeListView mListView;
    @BindBool(R.bool.multi_pane) boolean mMultiPane;
    /**
     * Read from the "story" argument or from saved state, then updated in place by updatePost and
     * refreshFromPost, so every holder of this reference sees the new score, kids and vote flags.
     */
    Post post;
    HackerNewsClient hackerNewsClient;
    private TextView postTitle;
    private TextView postPointsAndAuthor;
    private TextView postText;
    private TextView postPoints;
    private TextView postCommentsCount;
    private TextView pointsCaption;
    private TextView commentsCaption;
    private TextView emptyText;
    private CircleImageView replyButton;
    private LinearLayout postContainer;
    private CommentsAdapter adapter;
    private SharedPreferencesManager prefs;
    private String theme;
    /**
     * These collections are final and are handed to CommentsAdapter in its constructor, so they
     * are cleared and refilled rather than reassigned; a new instance would leave the adapter
     * reading the old one.
     */
    private final ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Ids of comments toggled by tapping a row's front view; saved as an integer list in
     * onSaveInstanceState and emptied on refresh.
     */
    private final Set<Integer> collapsedComments = new HashSet<>();
    /**
     * Set only by onTaskComplete; until then the header reply button refuses with a "no token"
     * message.
     */
    private String replyAuth;
    /**
     * Authorization strings keyed by item id, for both the post and its comments, replaced
     * wholesale each time comment data arrives.
     */
    private final Map<Integer, String> upvoteAuths = new ArrayMap<>();
    private final Map<Integer, String> downvoteAuths = new ArrayMap<>();
    /**
     * Ids already voted on, copied from preferences in onViewCreated and reloaded in onRefresh,
     * then applied to the post and to each comment as it loads.
     */
    private final Set<Integer> upvotedIds = new HashSet<>();
    private final Set<Integer> downvotedIds = new HashSet<>();
    /**
     * Last app bar vertical offset seen by onOffsetChanged; 0 means the bar is fully expanded.
     */
    private int scrollOffset = 0;
    private final SwipeListViewListener swipeListener = new BaseSwipeListViewListener() {

        // Pull-to-refresh is disabled as soon as a row starts to open or close, so a sideways
        // swipe cannot also start a refresh. It comes back only in onClosed.
        @Override public void onStartOpen(int position, int action, boolean right) {
            mSwipeRefreshLayout.setEnabled(false);
            super.onStartOpen(position, action, right);
        }

        @Override public void onStartClose(int position, boolean right) {
            mSwipeRefreshLayout.setEnabled(false);
            super.onStartClose(position, right);
        }

        @Override public void onClosed(int position) {
            mSwipeRefreshLayout.setEnabled(true);
            super.onClosed(position);
        }

        @Override public void onClickFrontView(int position) {
            // The list has a header view at position 0, so list positions are one ahead of adapter
            // indexes: tapping position 3 toggles the comment at index 2.
            Comment comment = adapter.getComment(position - 1);
            if (collapsedComments.contains(comment.id)) {
                collapsedComments.remove(comment.id);
            } else {
                collapsedComments.add(comment.id);
            }
            adapter.notifyDataSetChanged();
        }

    };
    private final View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override public void onClick(View view) {
            // Checks go in order: a username must be set, and then a reply authorization must have
            // been downloaded, before the dialog is built.
            if (TextUtils.isEmpty(prefs.getUsername())) {
                Toast.makeText(getActivity(), R.string.comments_error_logged_out, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(replyAuth)) {
                Toast.makeText(getActivity(), R.string.comments_error_no_token, Toast.LENGTH_SHORT).show();
            } else {
                // The dialog layout is inflated against the refresh layout only for layout params;
                // false keeps it from being attached there.
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reply, mSwipeRefreshLayout, false);
                final EditText replyText = ButterKnife.findById(dialogView, R.id.reply_text);
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.post_reply_dialog_title)
                                .setView(dialogView)
                                .setPositiveButton("Reply", new DialogInterface.OnClickListener() {

                                    @Override public void onClick(DialogInterface dialogInterface, int which) {
                                        String message = replyText.getText().toString();
                                        // The positive button closes the dialog either way, so an
                                        // empty message only shows a toast and the typed text is
                                        // discarded.
                                        if (TextUtils.isEmpty(message)) {
                                            Toast.makeText(getActivity(), "Message required", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A top-level reply targets the post id itself and
                                            // carries the reply authorization from the comment
                                            // data task.
                                            new CommentTask(getActivity(), String.valueOf(post.id), message, replyAuth).execute();
                                        }
                                    }

                                })
                                .setNegativeButton("Cancel", null)
                                .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }

    };
    /**
     * Fetches the parent item by id, and showParentPost opens it as a new comments screen once the
     * callback runs.
     */
    private final View.OnClickListener parentClickListener = v -> hackerNewsClient.fetchStory(post.parent, this::showParentPost);



    /**
     * A null or deleted parent is ignored without a message, and poll and poll-option items are
     * rejected with a toast. Any other item is opened in a new CommentsFragment under the "story"
     * argument key that onViewCreated reads.
     */
    final void showParentPost(Post post) {
        if (post != null && !post.deleted) {
            if (post.type.equalsIgnoreCase("poll") || post.type.equalsIgnoreCase("pollopt")) {
                Toast.makeText(getActivity(), "Item type not supported", Toast.LENGTH_SHORT).show();
            } else {
                Bundle args = new Bundle();
                args.putParcelable("story", post);
                Fragment fragment = Fragment.instantiate(getActivity(), CommentsFragment.class.getCanonicalName(), args);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // In multi-pane layouts the right pane is replaced with no back stack entry. On a
                // single pane the new fragment is added over main_content, the current one is
                // hidden, and a back stack entry lets Back reveal it again.
                if (getResources().getBoolean(R.bool.multi_pane)) {
                    fragmentManager.beginTransaction()
                                   .setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, R.anim.slide_out_right)
                                   .replace(R.id.right_fragment_pane, fragment)
                                   .commit();
                } else {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.main_content);
                    fragmentManager.beginTransaction()
                                   .setCustomAnimations(R.anim.slide_in_right, android.R.anim.fade_out, android.R.anim.fade_in, R.anim.slide_out_right)
                                   .addToBackStack(CommentsFragment.class.getCanonicalName())
                                   .add(R.id.main_content, fragment)
                                   .hide(currentFragment)
                                   .commit();
                }
                // The menu is rebuilt so its vote and article items reflect the newly shown item.
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Registered in onResume and removed in onPause. It reacts only to the "prefUpvoted" key, and
     * checks both the upvoted and downvoted id sets on that one key. It can only turn vote flags
     * on, never off, and then redraws the byline colour.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if ("prefUpvoted".equals(key)) {
                if (!post.upvoted && prefs.getUpvotedIds().contains(post.id)) {
                    post.upvoted = true;
                }
                if (!post.downvoted && prefs.getDownvotedIds().contains(post.id)) {
                    post.downvoted = true;
                }
                updateByline();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        prefs = SharedPreferencesManager.getInstance(getActivity());
        theme = prefs.getString(getResources().getString(R.string.theme_key));
        hackerNewsClient = HackerNewsClient.getInstance(getContext());
        // The post must be read before the adapter and header are set up, because the header code
        // below dereferences its fields.
        post = getArguments().getParcelable("story");
        adapter = new CommentsAdapter(getActivity(), comments, collapsedComments, upvotedIds, downvotedIds, upvoteAuths, downvoteAuths, this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        TypedValue styledAttributes = new TypedValue();
        // When the action bar size attribute resolves, the refresh spinner is moved down clear of
        // the bar. For a 56px bar it starts at 28px and rests at 56px plus the
        // swipe_refresh_offset dimension.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, styledAttributes, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(styledAttributes.data, getResources().getDisplayMetrics());
            mSwipeRefreshLayout.setProgressViewOffset(false, (int) (actionBarHeight * 0.5), actionBarHeight + getResources().getDimensionPixelSize(R.dimen.swipe_refresh_offset));
        }
        mListView.setSwipeListViewListener(swipeListener);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_comments, mListView, false);
        postContainer = ButterKnife.findById(headerView, R.id.comment_post_container);
        postTitle = ButterKnife.findById(headerView, R.id.comment_post_title);
        if (!TextUtils.isEmpty(post.title)) {
            postTitle.setVisibility(View.VISIBLE);
            postTitle.setText(post.title);
        } else {
            postTitle.setVisibility(View.GONE);
        }
        postPointsAndAuthor = ButterKnife.findById(headerView, R.id.comment_post_points_and_author);
        postPoints = ButterKnife.findById(headerView, R.id.comment_post_stats_points);
        postCommentsCount = ButterKnife.findById(headerView, R.id.comment_post_stats_comments);
        pointsCaption = ButterKnife.findById(headerView, R.id.comment_post_stats_points_caption);
        commentsCaption = ButterKnife.findById(headerView, R.id.comment_post_stats_comments_caption);
        emptyText = ButterKnife.findById(headerView, R.id.comment_empty_text);
        updateByline();
        updatePoints();
        updateCommentCounts();
        // A non-zero parent marks the item as a reply, so the link to its parent is shown and
        // wired to parentClickListener.
        if (post.parent != 0) {
            ButterKnife.findById(headerView, R.id.comment_post_parent_container).setVisibility(View.VISIBLE);
            ButterKnife.findById(headerView, R.id.comment_post_parent).setOnClickListener(parentClickListener);
        }
        postText = ButterKnife.findById(headerView, R.id.comment_post_text);
        if (!TextUtils.isEmpty(post.text)) {
            postText.setVisibility(View.VISIBLE);
            // Each paragraph tag becomes two line breaks, so Html.fromHtml renders paragraphs
            // separated by a blank line.
            String text = post.text.replace("<p>", "<br /><br />");
            postText.setText(Html.fromHtml(text));
        } else {
            postText.setVisibility(View.GONE);
        }
        TextView postDomainAndTime = ButterKnife.findById(headerView, R.id.comment_post_domain_and_time);
        // The item time is in seconds. The long literal keeps the multiplication to milliseconds
        // in long arithmetic before PrettyTime formats it as a relative time.
        postDomainAndTime.setText(post.getDomain() + " | " + new PrettyTime().format(new Date(post.time * 1000L)));
        replyButton = ButterKnife.findById(headerView, R.id.comment_post_reply);
        replyButton.setOnClickListener(replyClickListener);
        // The header must be added before setAdapter, which is why list positions are offset by
        // one in the swipe listener.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListView.setNestedScrollingEnabled(true);
        }
        // The vote sets are filled after the adapter is attached; the adapter holds the same set
        // instances and sees them on its next refresh.
        upvotedIds.addAll(prefs.getUpvotedIds());
        downvotedIds.addAll(prefs.getDownvotedIds());
        applyTheme();
        setHasOptionsMenu(true);
        // On first creation the comment data download starts only when a username is set. loadPost
        // is queued on the view's message queue, so it runs after this setup returns.
        if (savedInstanceState == null) {
            AnalyticsManager.getInstance(getActivity()).trackScreen(getClass());
            if (!TextUtils.isEmpty(prefs.getUsername())) {
                new DownloadCommentDataTask(getActivity(), post.id, this).execute();
            }
            mSwipeRefreshLayout.post(this::loadPost);
        } else {
            // When the fragment is being recreated, the saved post, comments and collapsed ids are
            // restored and nothing is fetched again; only a manual refresh reloads from the
            // network.
            post = savedInstanceState.getParcelable("story");
            ArrayList<Comment> savedComments = savedInstanceState.getParcelableArrayList("comments");
            comments.addAll(savedComments);
            ArrayList<Integer> savedCollapsedComments = savedInstanceState.getIntegerArrayList("commentsCollapsed");
            collapsedComments.addAll(savedCollapsedComments);
            adapter.notifyDataSetChanged();
            if (post.kids == null || post.kids.length == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The isAdded guard matters because this runs from a queued post and may run after the
     * fragment has been detached.
     */
    final void loadPost() {
        if (isAdded()) {
            mSwipeRefreshLayout.setRefreshing(true);
            hackerNewsClient.fetchStory(post.id, this::updatePost);
        }
    }

    /**
     * Callback from the initial fetch. Only score and kids are taken from the fresh item, so
     * fields such as the vote authorizations already set on the existing post are kept. Comments
     * are appended, without clearing, onto the list that is empty on first load.
     */
    final void updatePost(Post freshPost) {
        if (isAdded()) {
            if (freshPost == null || freshPost.deleted) {
                Toast.makeText(getActivity(), "Item not found or was deleted", Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                post.score = freshPost.score;
                post.kids = freshPost.kids;
                post.upvoted = upvotedIds.contains(post.id);
                post.downvoted = downvotedIds.contains(post.id);
                loadComments(post);
                if (post.kids == null || post.kids.length == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The collapsed ids are a HashSet, so they are copied into an ArrayList to fit the
        // Bundle's integer list.
        outState.putParcelable("story", post);
        outState.putParcelableArrayList("comments", comments);
        outState.putIntegerArrayList("commentsCollapsed", new ArrayList<>(collapsedComments));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_comments, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // When the activity reports its menu as overridden, this fragment leaves the menu as it
        // is.
        if (isAdded() && ((YarnActivity) getActivity()).isMenuOverridden()) {
            return;
        }
        boolean loggedIn = !TextUtils.isEmpty(prefs.getUsername());
        // Each vote item has three states. A voted item gets its icon tinted; a logged-in user
        // with no authorization for that direction loses the item; otherwise any earlier tint is
        // cleared. A logged-out user therefore still sees the items, and tapping one gives the
        // "Must be logged in" toast.
        if (post.upvoted) {
            menu.findItem(R.id.action_upvote).getIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.upvote_dark), PorterDuff.Mode.MULTIPLY);
        } else if (loggedIn && TextUtils.isEmpty(post.upvoteAuth)) {
            menu.removeItem(R.id.action_upvote);
        } else {
            menu.findItem(R.id.action_upvote).getIcon().clearColorFilter();
        }
        if (post.downvoted) {
            menu.findItem(R.id.action_downvote).getIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.downvote_dark), PorterDuff.Mode.MULTIPLY);
        } else if (loggedIn && TextUtils.isEmpty(post.downvoteAuth)) {
            menu.removeItem(R.id.action_downvote);
        } else {
            menu.findItem(R.id.action_downvote).getIcon().clearColorFilter();
        }
        // The article item is removed for items without a URL, such as text posts.
        if (TextUtils.isEmpty(post.url)) {
            menu.removeItem(R.id.action_article);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_downvote:
                if (TextUtils.isEmpty(prefs.getUsername())) {
                    Toast.makeText(getActivity(), "Must be logged in to vote", Toast.LENGTH_SHORT).show();
                } else {
                    // The vote is marked on the post as soon as the task is started, without
                    // waiting for its result, and the menu is rebuilt to show the tinted icon.
                    new VoteTask(getActivity()).execute(String.valueOf(post.id), "down", post.downvoteAuth);
                    post.downvoted = true;
                    getActivity().supportInvalidateOptionsMenu();
                }
                break;

            case R.id.action_upvote:
                if (TextUtils.isEmpty(prefs.getUsername())) {
                    Toast.makeText(getActivity(), "Must be logged in to vote", Toast.LENGTH_SHORT).show();
                } else {
                    new VoteTask(getActivity()).execute(String.valueOf(post.id), "up", post.upvoteAuth);
                    post.upvoted = true;
                    getActivity().supportInvalidateOptionsMenu();
                }
                break;

            case R.id.action_share:
                startActivity(SharingHelper.getPostShareIntent(post));
                break;

            case R.id.action_user:
                {
                    Bundle args = new Bundle();
                    args.putSerializable("user", post.by);
                    // Any swiped-open row is closed before leaving, so it is not still open on
                    // return.
                    mListView.closeOpenedItems();
                    FragmentHelper.showFragment(getActivity(), UserFragment.class, args);
                }
                break;

            case R.id.action_article:
                // The article viewer preference decides the target: "browser", in any letter case,
                // opens the URL externally, and any other value opens ArticleFragment in the app.
                String value = prefs.getString(getResources().getString(R.string.article_viewer_key));
                if (value.equalsIgnoreCase("browser")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.url)));
                } else {
                    Bundle args = new Bundle();
                    args.putParcelable("article", post);
                    FragmentHelper.showFragment(getActivity(), ArticleFragment.class, args);
                }
                break;

            default:
                // Unhandled ids return false so the activity or other fragments can handle them.
                consumed = false;
                break;
        }
        return consumed;
    }

    /**
     * Reloads the vote state, the comment authorizations when logged in, and the post
     */
    @Override
    public void onRefresh() {
        // The vote sets are reloaded from preferences before the new fetch, so refreshFromPost and
        // addComment apply the current votes.
        upvotedIds.clear();
        upvotedIds.addAll(prefs.getUpvotedIds());
        downvotedIds.clear();
        downvotedIds.addAll(prefs.getDownvotedIds());
        if (!TextUtils.isEmpty(prefs.getUsername())) {
            new DownloadCommentDataTask(getActivity(), post.id, this).execute();
        }
        hackerNewsClient.fetchStory(post.id, this::refreshFromPost);
    }

    /**
     * Refresh callback. The comment list and collapsed ids are emptied first, so the reload does
     * not append a second copy of each comment. Score, kids and descendants are then copied, and
     * all header texts are redrawn.
     */
    final void refreshFromPost(Post freshPost) {
        if (isAdded()) {
            if (freshPost == null || freshPost.deleted) {
                Toast.makeText(getActivity(), "Item not found or was deleted", Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                comments.clear();
                collapsedComments.clear();
                post.score = freshPost.score;
                post.kids = freshPost.kids;
                post.descendants = freshPost.descendants;
                post.upvoted = upvotedIds.contains(post.id);
                post.downvoted = downvotedIds.contains(post.id);
                updateByline();
                updatePoints();
                updateCommentCounts();
                if (post.kids != null && post.kids.length > 0) {
                    emptyText.setVisibility(View.GONE);
                    loadComments(post);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows left swiped open while paused are closed before the preference listener is
        // registered again.
        mListView.closeOpenedItems();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Comment authorizations and reply authorization found
     */
    @Override
    public void onTaskComplete(WebsiteCommentData commentData) {
        // The maps are cleared and refilled in place because the adapter holds these same
        // instances. Entries for the post's own id are also copied onto the post; get returns null
        // when the post has no authorization.
        if (isAdded()) {
            upvoteAuths.clear();
            upvoteAuths.putAll(commentData.upvoteAuths);
            downvoteAuths.clear();
            downvoteAuths.putAll(commentData.downvoteAuths);
            adapter.notifyDataSetChanged();
            replyAuth = commentData.replyAuth;
            post.upvoteAuth = commentData.upvoteAuths.get(post.id);
            post.downvoteAuth = commentData.downvoteAuths.get(post.id);
            // Rebuilding the menu lets onPrepareOptionsMenu show or remove vote items now that the
            // authorizations are known.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onOptionClick(Comment comment, int option) {
        // Any other option is ignored.
        switch (option) {
            case CommentOption.UPVOTE:
                // As with post votes, the comment is marked voted as soon as the task starts, and
                // the adapter is refreshed to show it.
                new VoteTask(getActivity()).execute(String.valueOf(comment.id), "up", comment.upvoteAuth);
                comment.upvoted = true;
                adapter.notifyDataSetChanged();
                break;
            case CommentOption.DOWNVOTE:
                new VoteTask(getActivity()).execute(String.valueOf(comment.id), "down", comment.downvoteAuth);
                comment.downvoted = true;
                adapter.notifyDataSetChanged();
                break;
            case CommentOption.USER:
                Bundle args = new Bundle();
                args.putSerializable("user", comment.by);
                FragmentHelper.showFragment(getActivity(), UserFragment.class, args);
                break;
            case CommentOption.SHARE:
                // The share subject includes the post title only when the post has a non-empty
                // title.
                if (post != null && !TextUtils.isEmpty(post.title)) {
                    startActivity(SharingHelper.getCommentShareIntent(comment, "Hacker News comment on " + post.title));
                } else {
                    startActivity(SharingHelper.getCommentShareIntent(comment, "Hacker News comment"));
                }
                break;
            case CommentOption.REPLY:
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reply, mSwipeRefreshLayout, false);
                EditText replyText = ButterKnife.findById(dialogView, R.id.reply_text);
                // On the night and amoled themes the reply text is set to the night grey colour.
                if (theme.equalsIgnoreCase("night") || theme.equalsIgnoreCase("amoled")) {
                    replyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.night_grey));
                }
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.comment_reply_dialog_title)
                                .setView(dialogView)
                                .setPositiveButton("Reply", (dialogInterface, which) -> submitReply(replyText, comment, dialogInterface, which))
                                .setNegativeButton("Cancel", null)
                                .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Posts a reply to the given comment, sending both the post id and the comment id; an empty
     * message only shows a toast, and the dialog still closes.
     */
    private void submitReply(EditText replyText, Comment comment, DialogInterface dialogInterface, int which) {
        String message = replyText.getText().toString();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), "Message required", Toast.LENGTH_SHORT).show();
        } else {
            new ReplyTask(getActivity(), String.valueOf(post.id), String.valueOf(comment.id), message).execute();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh works only while the app bar is fully expanded (offset 0).
        mSwipeRefreshLayout.setEnabled(verticalOffset == 0);
        // The list scrolls by the opposite of the bar's movement so the two move together. For
        // example, going from -20 to -50 gives a delta of -30 and scrolls the list by 30. The
        // first change, from the initial 0, does not scroll.
        if (scrollOffset != 0) {
            int delta = verticalOffset - scrollOffset;
            mListView.scrollListBy(-delta);
        }
        scrollOffset = verticalOffset;
    }

    @Override
    public int getAppBarOffset() {
        return scrollOffset;
    }

    /**
     * Night gets a grey spinner on a dark grey header; amoled gets a black spinner on a black
     * header; both make the title and text white. Other themes only set the main spinner colour.
     * progressColor is a resource id, while backgroundColor is an already resolved colour value.
     */
    private void applyTheme() {
        if (theme.equalsIgnoreCase("night") || theme.equalsIgnoreCase("amoled")) {
            int progressColor, backgroundColor;
            if (theme.equalsIgnoreCase("night")) {
                progressColor = R.color.night_grey;
                backgroundColor = ContextCompat.getColor(getActivity(), R.color.night_grey_dark);
            } else {
                progressColor = android.R.color.black;
                backgroundColor = Color.BLACK;
            }
            mSwipeRefreshLayout.setColorSchemeResources(progressColor);
            postContainer.setBackgroundColor(backgroundColor);
            postTitle.setTextColor(Color.WHITE);
            postText.setTextColor(Color.WHITE);
        } else {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.main);
        }
        // The list background is set only in multi-pane layouts.
        if (!mMultiPane) {
            return;
        }
        if (theme.equalsIgnoreCase("night") || theme.equalsIgnoreCase("amoled")) {
            mListView.setBackgroundColor(Color.BLACK);
        } else {
            mListView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.list_background));
        }
    }

    private void updateCommentCounts() {
        postCommentsCount.setText(String.valueOf(post.descendants));
        // The count is passed both as the plural quantity and as the format argument, so 1 picks
        // the singular caption and the number is inserted into it.
        String commentsCaptionText = getResources().getQuantityString(R.plurals.comments_caption, post.descendants, post.descendants);
        commentsCaption.setText(commentsCaptionText);
    }

    private void updatePoints() {
        postPoints.setText(String.valueOf(post.score));
        String pointsCaptionText = getResources().getQuantityString(R.plurals.points_caption, post.score, post.score);
        pointsCaption.setText(pointsCaptionText);
    }

    /**
     * Only top-level items (parent 0) get a points-and-author byline. If pointsText reads "12
     * points", a colour span covers its 9 characters, and an upvote takes precedence over a
     * downvote. Replies show just "By" and the author.
     */
    private void updateByline() {
        String pointsText = getResources().getQuantityString(R.plurals.points, post.score, post.score);
        if (post.parent == 0) {
            SpannableStringBuilder byline = new SpannableStringBuilder(pointsText);
            byline.append(" by ");
            byline.append(post.by);
            if (post.upvoted) {
                byline.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.upvote_light)), 0, pointsText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (post.downvoted) {
                byline.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.downvote_light)), 0, pointsText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            postPointsAndAuthor.setText(byline);
        } else {
            postPointsAndAuthor.setText("By " + post.by);
        }
    }

    /**
     * Starts one fetch per top-level kid id. addComment appends each comment when its callback
     * runs, so the list follows callback order. With no kids the spinner is stopped straight away.
     */
    private void loadComments(Post post) {
        if (post.kids == null || post.kids.length == 0) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            for (int i = 0; i < post.kids.length; i++) {
                int commentId = post.kids[i];
                hackerNewsClient.fetchComment(commentId, this::addComment);
            }
        }
    }

    /**
     * Each non-deleted top-level comment is given depth 0 and the shared vote state. The adapter
     * is refreshed right away only if the comment has no kids; otherwise refreshing is left to
     * loadChildren's callbacks. The spinner stops after any callback, including one for a missing
     * or deleted comment.
     */
    private void addComment(Comment comment) {
        if (isAdded()) {
            if (comment != null && !comment.deleted) {
                comment.depth = 0;
                comments.add(comment);
                if (upvoteAuths.containsKey(comment.id)) {
                    comment.upvoteAuth = upvoteAuths.get(comment.id);
                }
                if (upvotedIds.contains(comment.id)) {
                    comment.upvoted = true;
                }
                if (downvoteAuths.containsKey(comment.id)) {
                    comment.downvoteAuth = downvoteAuths.get(comment.id);
                }
                if (downvotedIds.contains(comment.id)) {
                    comment.downvoted = true;
                }
                if (comment.kids != null && comment.kids.length > 0) {
                    loadChildren(comment, 1);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The array is sized to the kid count and attached to the parent before any child arrives.
     * Each callback writes into its own index, so children keep kid order whatever order they
     * arrive in. Slots for missing or deleted children stay null.
     */
    private void loadChildren(Comment comment, int depth) {
        Comment[] children = new Comment[comment.kids.length];
        for (int i = 0; i < comment.kids.length; i++) {
            int id = comment.kids[i];
            // The loop counter is copied into a local so the lambda can capture an effectively
            // final value.
            int index = i;
            hackerNewsClient.fetchComment(id, child -> addChildComment(depth, children, index, child));
        }
        comment.comments = children;
    }

    /**
     * Stores a child one level below its parent: children of a top-level comment get depth 1 and
     * their own children depth 2. Only the upvote authorization and upvoted flag are copied here.
     * Recursion continues while a child has kids, and the adapter is refreshed at each leaf.
     */
    private void addChildComment(int depth, Comment[] children, int index, Comment child) {
        if (child != null && !child.deleted) {
            child.depth = depth;
            children[index] = child;
            if (upvoteAuths.containsKey(child.id)) {
                child.upvoteAuth = upvoteAuths.get(child.id);
            }
            if (upvotedIds.contains(child.id)) {
                child.upvoted = true;
            }
            if (child.kids != null && child.kids.length > 0) {
                loadChildren(child, depth + 1);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
