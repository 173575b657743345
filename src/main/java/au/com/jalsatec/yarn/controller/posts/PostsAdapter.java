/*
 * Fills list rows for posts. The first time a row is inflated, getView picks a card or flat
 * layout, sets the background and icon tints for the theme, and stores a ViewHolder in the row's
 * tag. Every call then refreshes the title, the score line, and the action links for the post at
 * that position. Theme, view style and default action are read from preferences once in the
 * constructor, so later changes need a new adapter. Taps on comments, article, user, share and
 * vote icons go to the listener with a PostOption code.
 */
package au.com.jalsatec.yarn.controller.posts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.model.PostOption;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.ButterKnife;

import java.util.List;
import java.util.Set;

/**
 * Binds a list of posts to rows, choosing the layout by view style and the colors by theme.
 * Options are reported as PostOption codes.
 */
public class PostsAdapter extends ArrayAdapter<Post> {
	private final LayoutInflater inflater;
	private final Resources resources;
	private final Context context;
	/**
	 * This set and the two vote sets are held by reference and checked on every bind, so ids the
	 * caller adds show up on the next redraw.
	 */
	private final Set<Integer> readPostIds;
	private final Set<Integer> upvotedPostIds;
	private final Set<Integer> downvotedPostIds;
	private final PostOptionClickListener optionClickListener;
	private final SharedPreferencesManager preferences;
	/**
	 * True only for the "night" and "amoled" themes. It drives white titles, grey labels and grey
	 * icon tints.
	 */
	private final boolean darkTheme;
	/**
	 * For "night" this is the night grey, for "amoled" it is black, and otherwise it is 0. It is
	 * read only when darkTheme is true.
	 */
	private final int darkBackground;
	private final String viewStyle;
	private final String defaultAction;
	
	/**
	 * These fields hold 0 and null until the ButterKnife.bind call in the constructor fills them.
	 */
	@BindColor(R.color.grey200) int mGrey200;
	@BindColor(R.color.default_text) int mDefaultText;
	@BindColor(R.color.read_text) int mReadText;
	@BindColor(R.color.upvote_light) int mUpvoteLight;
	@BindColor(R.color.downvote_light) int mDownvoteLight;
	@BindString(R.string.default_action_key)
	String mDefaultActionKey;
	
	/**
	 * The context must be an Activity because it is cast for ButterKnife.bind. That bind must run
	 * before mDefaultActionKey is used to read the default action. The stored theme, view style
	 * and default action all have equals called on them, so each must be non-null.
	 */
	public PostsAdapter(Context context, List<Post> posts, Set<Integer> readPostIds, Set<Integer> upvotedPostIds, Set<Integer> downvotedPostIds, PostOptionClickListener optionClickListener) {
		// getView is overridden and inflates its own layouts, so the resource id passed here is
		// never used.
		super(context, -1, posts);
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		this.context = context;
		this.readPostIds = readPostIds;
		this.upvotedPostIds = upvotedPostIds;
		this.downvotedPostIds = downvotedPostIds;
		this.optionClickListener = optionClickListener;
		ButterKnife.bind(this, (Activity) this.context);
		
		preferences = SharedPreferencesManager.getInstance(this.context);
		defaultAction = preferences.getString(mDefaultActionKey);
		viewStyle = preferences.getString(resources.getString(R.string.view_style_key));
		String theme = preferences.getString(resources.getString(R.string.theme_key));
		darkTheme = theme.equals("night") || theme.equals("amoled");
		// Examples: "night" gives night_grey_dark, "amoled" gives Color.BLACK, and any other theme
		// gives 0 with darkTheme false.
		darkBackground = darkTheme ? (theme.equals("night") ? ContextCompat.getColor(context, R.color.night_grey_dark) : Color.BLACK) : 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Layout choice and theming happen only on first inflation. Recycled rows keep their
		// background and their share, user, comment and article tints, so only per-post state is
		// reset below.
		if (convertView == null) {
			int layoutId = viewStyle.equals("card") ? R.layout.list_item_post : R.layout.list_item_post_nocard;
			convertView = inflater.inflate(layoutId, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			// The vote icons are tinted per row, so each row gets its own copy of their state.
			holder.upvoteText.getCompoundDrawables()[1].mutate();
			holder.downvoteText.getCompoundDrawables()[1].mutate();
			convertView.setTag(holder);
			
			// The view whose background is painted: the outer container for cards, the card itself
			// otherwise.
			int cardViewId = viewStyle.equals("card") ? R.id.post_card_container : R.id.post_card;
			
			if (darkTheme) {
				ButterKnife.<View>findById(convertView, cardViewId).setBackgroundColor(darkBackground);
				holder.otherInfo.setTextColor(mGrey200);
				setAllTextColors(holder, mGrey200);
				
				// SRC_ATOP keeps each icon's shape and paints it grey. The share, user, comment
				// and article icons are tinted only here, once per row.
				holder.downvoteText.getCompoundDrawables()[1].setColorFilter(mGrey200, Mode.SRC_ATOP);
				holder.upvoteText.getCompoundDrawables()[1].setColorFilter(mGrey200, Mode.SRC_ATOP);
				holder.shareText.getCompoundDrawables()[1].setColorFilter(mGrey200, Mode.SRC_ATOP);
				holder.userText.getCompoundDrawables()[1].setColorFilter(mGrey200, Mode.SRC_ATOP);
				holder.commentText.getCompoundDrawables()[1].setColorFilter(mGrey200, Mode.SRC_ATOP);
				holder.articleText.getCompoundDrawables()[1].setColorFilter(mGrey200, Mode.SRC_ATOP);
			} else {
				// In the light theme the icons keep their drawable colors. Only the vote icons are
				// re-tinted per post.
				ButterKnife.<View>findById(convertView, cardViewId).setBackgroundColor(Color.WHITE);
			}
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Post post = getItem(position);
		holder.title.setText(post.title);
		// The title color is set on every bind because a recycled row may have shown a read post
		// before.
		if (readPostIds.contains(post.id)) {
			holder.title.setTextColor(mReadText);
		} else {
			holder.title.setTextColor(!darkTheme ? Color.BLACK : Color.WHITE);
		}
		
		// The score both picks the plural form and fills its placeholder.
		String pointString = resources.getQuantityString(R.plurals.points, post.score, post.score);
		StringBuilder stringBuilder =
			new StringBuilder(pointString)
				.append(" | ")
				.append(post.getDomain());
		Spannable otherInfo;
		
		// A null type is treated like a job. The line reads "<points> | <domain>" for these, and
		// "<points> | <domain> | <comments>" for other posts.
		if (post.type == null || post.type.equals("job")) {
			otherInfo = new SpannableString(stringBuilder);
		} else {
			String commentString = resources.getQuantityString(R.plurals.comments, post.descendants, post.descendants);
			otherInfo = new SpannableString(stringBuilder
				.append(" | ")
				.append(commentString));
		}
		
		// The vote color covers only the points text, from 0 to pointString.length(). Setting
		// post.upvoted here means bindUpvote sees the same state. If both votes apply, both spans
		// cover the same range.
		if (post.upvoted || upvotedPostIds.contains(post.id)) {
			post.upvoted = true;
			otherInfo.setSpan(new ForegroundColorSpan(mUpvoteLight), 0, pointString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		if (post.downvoted || downvotedPostIds.contains(post.id)) {
			post.downvoted = true;
			otherInfo.setSpan(new ForegroundColorSpan(mDownvoteLight), 0, pointString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		holder.otherInfo.setText(otherInfo);
		
		bindActions(holder, post);
		
		return convertView;
	}

	/**
	 * Colors the six action labels. It is called only from the dark-theme inflate branch, which
	 * colors otherInfo separately.
	 */
	private void setAllTextColors(ViewHolder holder, int color) {
		holder.downvoteText.setTextColor(color);
		holder.upvoteText.setTextColor(color);
		holder.shareText.setTextColor(color);
		holder.userText.setTextColor(color);
		holder.commentText.setTextColor(color);
		holder.articleText.setTextColor(color);
	}
	
	private void bindActions(ViewHolder holder, Post post) {
		// Every branch sets the visibility of the links it touches, because recycled rows may
		// carry another post's state.
		if (post.type == null || post.type.equals("job")) {
			// Jobs do not contain users or comments
			holder.userText.setVisibility(View.GONE);
		
			// If the user has chosen to go straight to the comments then
			// show the article link so they can read the article
			if (defaultAction.equals("comments")) {
				showArticleLink(holder, post);
			} else {
				holder.commentText.setVisibility(View.GONE);
				holder.articleText.setVisibility(View.GONE);
			}
		} else {
			showUserLink(holder, post);
			
			// Show either the comment or the article link
			if (defaultAction.equals("comments")) {
				showArticleLink(holder, post);
			} else {
				holder.articleText.setVisibility(View.GONE);
				holder.commentText.setVisibility(View.VISIBLE);
				// The article link is hidden and the comment link reports COMMENTS.
				holder.commentText.setOnClickListener((view) -> onCommentClick(post, view));
			}
		}
		
		// Being logged in means a non-empty stored username. It is read on every bind, so logging
		// in takes effect on the next redraw.
		boolean loggedIn = !TextUtils.isEmpty(preferences.getUsername());
		bindUpvote(holder, post, loggedIn);
		bindDownvote(holder, post, loggedIn);
		bindShare(holder, post);
	}
	
	private void onCommentClick(Post post, View view) {
		optionClickListener.onOptionClick(post, PostOption.COMMENTS);
	}
	
	/**
	 * Both visibilities are set because a recycled row may have shown the comment link.
	 */
	private void showArticleLink(ViewHolder holder, Post post) {
		holder.commentText.setVisibility(View.GONE);
		holder.articleText.setVisibility(View.VISIBLE);
		holder.articleText.setOnClickListener((view) -> onArticleClick(post, view));
	}
	
	private void onArticleClick(Post post, View view) {
		optionClickListener.onOptionClick(post, PostOption.ARTICLE);
	}
	
	private void showUserLink(ViewHolder holder, Post post) {
		// TextUtils.isEmpty also treats a null author as empty, which hides the link.
		if (TextUtils.isEmpty(post.by)) {
			holder.userText.setVisibility(View.GONE);
		} else {
			holder.userText.setVisibility(View.VISIBLE);
			holder.userText.setOnClickListener((view) -> onUserClick(post, view));
		}
	}
	
	private void onUserClick(Post post, View view) {
		optionClickListener.onOptionClick(post, PostOption.USER);
	}
	
	/**
	 * No shown branch changes the share link's visibility. Only its listener is replaced, so it
	 * points at the current post.
	 */
	private void bindShare(ViewHolder holder, Post post) {
		holder.shareText.setOnClickListener((view) -> onShareClick(post, view));
	}
	
	private void onShareClick(Post post, View view) {
		optionClickListener.onOptionClick(post, PostOption.SHARE);
	}
	
	/**
	 * There are three states. An already downvoted post gets a tinted, visible icon with no
	 * listener. A post with a downvote token gets a visible icon whose listener depends on login.
	 * A post with no token gets a hidden icon. Unlike upvote, the token is needed even when logged
	 * out.
	 */
	private void bindDownvote(ViewHolder holder, Post post, boolean loggedIn) {
		if (post.downvoted || downvotedPostIds.contains(post.id)) {
			holder.downvoteText.getCompoundDrawables()[1].setColorFilter(mDownvoteLight, Mode.SRC_ATOP);
			holder.downvoteText.setOnClickListener(null);
			holder.downvoteText.setVisibility(View.VISIBLE);
		} else {
			// Hide the downvote icon if there is no auth token
			// for downvoting (meaning the user cannot downvote)
			if (!TextUtils.isEmpty(post.downvoteAuth)) {
				if (darkTheme) {
					holder.downvoteText.getCompoundDrawables()[1].setColorFilter(mGrey200, Mode.SRC_ATOP);
				} else {
					holder.downvoteText.getCompoundDrawables()[1].clearColorFilter();
				}
				
				holder.downvoteText.setVisibility(View.VISIBLE);
				
				// Logged-out users see the icon, but tapping it only shows a toast.
				if (loggedIn) {
					holder.downvoteText.setOnClickListener((view) -> onDownvoteClick(holder, post, view));
				} else {
					holder.downvoteText.setOnClickListener((view) -> onLoginRequiredDownvote(view));
				}
			} else {
				holder.downvoteText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The background is cleared before DOWNVOTE is reported. The tint and listener stay until the
	 * row is bound again.
	 */
	private void onDownvoteClick(ViewHolder holder, Post post, View view) {
		holder.downvoteText.setBackgroundColor(Color.TRANSPARENT);
		optionClickListener.onOptionClick(post, PostOption.DOWNVOTE);
	}
	
	final void onLoginRequiredDownvote(View view) {
		Toast.makeText(context, "Must be logged in to vote",
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A post already upvoted gets a tinted icon that no longer responds to taps. Otherwise a
	 * logged-out user always sees the icon, while a logged-in user sees it only with a token. For
	 * example, logged out with an empty upvoteAuth shows the icon, and logged in with an empty
	 * upvoteAuth hides it.
	 */
	private void bindUpvote(ViewHolder holder, Post post, boolean loggedIn) {
		if (post.upvoted || upvotedPostIds.contains(post.id)) {
			holder.upvoteText.getCompoundDrawables()[1].setColorFilter(mUpvoteLight, Mode.SRC_ATOP);
			holder.upvoteText.setVisibility(View.VISIBLE);
			holder.upvoteText.setOnClickListener(null);
		} else {
			// If the user is logged in then check that we have an
			// auth token for upvoting and hide the upvote icon
			// if we don't (meaning the user cannot upvote)
			if (!loggedIn || !TextUtils.isEmpty(post.upvoteAuth)) {
				if (darkTheme) {
					holder.upvoteText.getCompoundDrawables()[1].setColorFilter(mGrey200, Mode.SRC_ATOP);
				} else {
					holder.upvoteText.getCompoundDrawables()[1].clearColorFilter();
				}
				
				holder.upvoteText.setVisibility(View.VISIBLE);
				
				if (loggedIn) {
					holder.upvoteText.setOnClickListener((view) -> onUpvoteClick(holder, post, view));
				} else {
					holder.upvoteText.setOnClickListener((view) -> onLoginRequiredUpvote(view));
				}
			} else {
				holder.upvoteText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The background is cleared before UPVOTE is reported. The tint and listener stay until the
	 * row is bound again.
	 */
	private void onUpvoteClick(ViewHolder holder, Post post, View view) {
		holder.upvoteText.setBackgroundColor(Color.TRANSPARENT);
		optionClickListener.onOptionClick(post, PostOption.UPVOTE);
	}
	
	final void onLoginRequiredUpvote(View view) {
		Toast.makeText(context, "Must be logged in to vote",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Holds the row's eight views. It is bound once per inflated row and kept in the row's tag, so
	 * recycled rows skip the lookups.
	 */
	static class ViewHolder {
		@Bind(R.id.post_other_info)
		TextView otherInfo;

		@Bind(R.id.post_title)
		TextView title;

		@Bind(R.id.post_user)
		TextView userText;

		@Bind(R.id.post_comment)
		TextView commentText;

		@Bind(R.id.post_article)
		TextView articleText;

		@Bind(R.id.post_share)
		TextView shareText;

		@Bind(R.id.post_downvote)
		TextView downvoteText;

		@Bind(R.id.post_upvote)
		TextView upvoteText;

		public ViewHolder(View view) {
			// Each field's id must exist in both row layouts, because either layout may be bound
			// here.
			ButterKnife.bind(this, view);
		}
	}
}
