/*
 * Turns a tree of comments into a flat list of rows for a ListView and renders each row. Replies
 * under collapsed comments are left out, and each row shows indentation, a colored level strip,
 * vote state and action buttons. notifyDataSetChanged rebuilds visibleComments from rootComments,
 * walking replies through flattenReplies. During that walk it copies any stored vote auth strings
 * onto the comments and records how many visible replies each parent has. getCount and getView
 * read only visibleComments, so the adapter shows no rows until notifyDataSetChanged has run. The
 * collapsed and voted id sets and the auth maps are held by reference, so changes the caller makes
 * to them are seen on the next rebuild or row bind. Clicks on a row's actions are passed to the
 * CommentOptionClickListener as CommentOption codes.
 */
package au.com.jalsatec.yarn.controller.comments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.model.Comment;
import au.com.jalsatec.yarn.model.CommentOption;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;
import au.com.jalsatec.yarn.util.widget.HtmlTextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ocpsoft.prettytime.PrettyTime;

class CommentsAdapter extends BaseAdapter {

    /**
     * These colors are filled in when the constructor binds against the Activity, so they are
     * ready before any row is drawn.
     */
    @BindColor(R.color.default_1)
    int mDefault1;
    @BindColor(R.color.default_2)
    int mDefault2;
    @BindColor(R.color.default_3)
    int mDefault3;
    @BindColor(R.color.default_4)
    int mDefault4;
    @BindColor(R.color.grey200)
    int mGrey200;
    @BindColor(R.color.upvote_light)
    int mUpvoteLight;
    @BindColor(R.color.downvote_light)
    int mDownvoteLight;

    public interface CommentOptionClickListener {
        void onOptionClick(Comment comment, int option);
    }

    /**
     * Used to build the inflater, to read theme colors and to read the logged-in username each
     * time a row's actions are bound.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * One level of indentation in pixels; it also sets the width of the bottom divider.
     */
    private final int indentWidth;

    /**
     * Top-level comments, each possibly holding nested replies in its comments array; a null list
     * or null entries are skipped during the rebuild.
     */
    private final List<Comment> rootComments;

    /**
     * Ids of comments whose replies are hidden; a collapsed comment itself stays visible and shows
     * its "+N" count.
     */
    private final Set<Integer> collapsedIds;

    /**
     * A comment counts as voted when either its own flag is set or its id is in the matching set.
     */
    private final Set<Integer> upvotedIds;
    private final Set<Integer> downvotedIds;

    /**
     * Vote auth strings by comment id; they are copied onto comments during each rebuild, and a
     * comment whose id is absent keeps whatever auth it already had.
     */
    private final Map<Integer, String> upvoteAuths;
    private final Map<Integer, String> downvoteAuths;

    private final CommentOptionClickListener optionClickListener;
    private final String theme;
    /**
     * True for the "night" and "amoled" themes, which get light text and light icon tints.
     */
    private final boolean darkTheme;

    /**
     * Flat, depth-first order: each comment is followed directly by its visible replies. All
     * position lookups index into this list.
     */
    private final List<Comment> visibleComments    = new ArrayList<>();

    public CommentsAdapter(Context context,
                           List<Comment> comments,
                           Set<Integer> collapsedIds,
                           Set<Integer> upvotedIds,
                           Set<Integer> downvotedIds,
                           Map<Integer, String> upvoteAuths,
                           Map<Integer, String> downvoteAuths,
                           CommentOptionClickListener commentOptionClickListener) {
        // The context must be an Activity or this cast throws; the binding fills the color fields
        // above.
        ButterKnife.bind(this, (Activity) context);

        this.context = context;
        this.inflater = LayoutInflater.from(context);

        final Resources resources = context.getResources();
        // Converts 8dp to pixels; on a screen with density 2.0 this gives 16.
        indentWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics());

        this.rootComments = comments;
        this.collapsedIds = collapsedIds;
        this.upvotedIds = upvotedIds;
        this.downvotedIds = downvotedIds;
        this.upvoteAuths = upvoteAuths;
        this.downvoteAuths = downvoteAuths;
        this.optionClickListener = commentOptionClickListener;

        theme = SharedPreferencesManager.getInstance(this.context).getString(resources.getString(R.string.theme_key));
        darkTheme = theme.equals("night") || theme.equals("amoled");
    }

    @Override
    public int getCount() {
        return visibleComments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public Comment getComment(int position) {
        return visibleComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so rows have no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // Styling that depends only on the theme is applied once, when a row is inflated; recycled
        // rows already carry it.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_comment, viewGroup, false);
            viewHolder = new ViewHolder(view);
            // The vote icons are tinted per row, so each row gets its own copy of their state.
            viewHolder.upvoteText.getCompoundDrawables()[1].mutate();
            viewHolder.downvoteText.getCompoundDrawables()[1].mutate();
            view.setTag(viewHolder);
            // The shared movement method makes links in the HTML body clickable.
            viewHolder.body.setMovementMethod(HtmlTextView.LocalLinkMovementMethod.getSharedInstance());

            if (darkTheme) {
                if (theme.equalsIgnoreCase("night")) {
                    viewHolder.contentBody.setBackgroundColor(ContextCompat.getColor(context, R.color.night_grey_dark));
                } else {
                    viewHolder.contentBody.setBackgroundColor(Color.BLACK);
                }
                viewHolder.body.setTextColor(mGrey200);
                viewHolder.body.setLinkTextColor(Color.WHITE);
                // Index 1 of getCompoundDrawables is the top drawable, which holds the icon of
                // each action.
                viewHolder.replyText.getCompoundDrawables()[1].setColorFilter(mGrey200, PorterDuff.Mode.SRC_ATOP);
                viewHolder.shareText.getCompoundDrawables()[1].setColorFilter(mGrey200, PorterDuff.Mode.SRC_ATOP);
                viewHolder.userText.getCompoundDrawables()[1].setColorFilter(mGrey200, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Comment comment = getComment(position);

        final ViewGroup.LayoutParams spacerLayoutParams = viewHolder.spacer.getLayoutParams();
        // For example, depth 3 with a 16px indent gives a 48px spacer. Depth 0 gives 0.
        spacerLayoutParams.width = comment.depth * indentWidth; //set the width to be indented by the comment's level
        viewHolder.spacer.setLayoutParams(spacerLayoutParams);

        // A collapsed comment shows its hidden reply count, for example "+5". The count is the
        // descendants value set during the last rebuild.
        if (collapsedIds.contains(comment.id)) {
            if (comment.descendants > 0) {
                viewHolder.descendants.setVisibility(View.VISIBLE);
                viewHolder.descendants.setText("+" + comment.descendants);
            } else {
                viewHolder.descendants.setVisibility(View.GONE);
            }
            //a collapsed comment doesn't get a separator
            viewHolder.dividerBottom.setVisibility(View.GONE);
        } else {
            viewHolder.descendants.setVisibility(View.GONE);
            // The divider is narrowed to the indent width so that it lines up with the first level
            // of indentation.
            if (comment.descendants > 0) {
                //a parent without any descendants doesn't get a separator
                viewHolder.dividerBottom.setVisibility(View.VISIBLE);
                final ViewGroup.LayoutParams dividerBottomLayoutParams = viewHolder.dividerBottom.getLayoutParams();
                dividerBottomLayoutParams.width = indentWidth; //divider width needs to be indent width
                viewHolder.dividerBottom.setLayoutParams(dividerBottomLayoutParams);
            } else {
                viewHolder.dividerBottom.setVisibility(View.GONE);
            }

        }

        if (comment.depth > 0) {
            //show a colored strip depending on the comment's level
            viewHolder.depthIndicator.setVisibility(View.VISIBLE);
            // The strip color cycles every four levels: depth 1 uses default_2, depth 2 default_4,
            // depth 3 default_3, depth 4 default_1, and depth 5 starts again at default_2.
            switch ((comment.depth - 1) % 4) {
                case 0:
                    viewHolder.depthIndicator.setForeground(new ColorDrawable(mDefault2));
                    break;
                case 1:
                    viewHolder.depthIndicator.setForeground(new ColorDrawable(mDefault4));
                    break;
                case 2:
                    viewHolder.depthIndicator.setForeground(new ColorDrawable(mDefault3));
                    break;
                case 3:
                    viewHolder.depthIndicator.setForeground(new ColorDrawable(mDefault1));
                    break;
                default:
                    viewHolder.depthIndicator.setForeground(new ColorDrawable(mDefault2));
                    break;
            }
        } else {
            //top level comment doesn't get the colored strip
            viewHolder.depthIndicator.setVisibility(View.GONE);
        }

        //set the comment author and time text
        final StringBuilder authorAndTimeTextBuilder = new StringBuilder();
        // The author and the separator are left out when the author is empty, so only the relative
        // time is shown.
        if (!TextUtils.isEmpty(comment.by)) {
            authorAndTimeTextBuilder.append(comment.by).append(" | ");
        }
        // The timestamp is in seconds. Multiplying by 1000L turns it into the milliseconds Date
        // expects and does the math in long, so large values do not overflow int.
        authorAndTimeTextBuilder.append(new PrettyTime().format(new Date(comment.time * 1000L))); //convert timestamp to proper date
        viewHolder.authorAndTime.setText(authorAndTimeTextBuilder);

        //set the comment's body
        final String bodyText = comment.getParsedText();
        if (bodyText != null) {
            viewHolder.body.setText(Html.fromHtml(bodyText));
        } else {
            // Clearing the text keeps a recycled row from showing the previous comment's body.
            viewHolder.body.setText(null);
        }

        // The actions are bound on every call, so a recycled row's listeners and icon tints always
        // match the comment now shown.
        bindActions(viewHolder, comment);

        return view;
    }

    /**
     * Binds comment options to their views
     */
    private void bindActions(final ViewHolder viewHolder, final Comment comment) {
        // Each listener captures this comment, and setting it again replaces the one left over
        // from the row's earlier comment.
        viewHolder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick(comment, v);
            }
        });

        viewHolder.userText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserClick(comment, v);
            }
        });

        // A voted comment shows the highlighted icon and has its click listener removed, so it
        // cannot be voted on again from this row.
        if (comment.upvoted || upvotedIds.contains(comment.id)) {
            viewHolder.upvoteText.getCompoundDrawables()[1].setColorFilter(mUpvoteLight, PorterDuff.Mode.SRC_ATOP);
            viewHolder.upvoteText.setOnClickListener(null);
            viewHolder.upvoteText.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(comment.upvoteAuth)) {
                //can't upvote because there's no auth key
                viewHolder.upvoteText.setVisibility(View.GONE);
            } else {
                // The tint is reset here because a recycled row may still carry the voted
                // highlight from another comment.
                if (darkTheme) {
                    viewHolder.upvoteText.getCompoundDrawables()[1].setColorFilter(mGrey200, PorterDuff.Mode.SRC_ATOP);
                } else {
                    viewHolder.upvoteText.getCompoundDrawables()[1].clearColorFilter();
                }

                viewHolder.upvoteText.setVisibility(View.VISIBLE);
                viewHolder.upvoteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUpvoteClick(viewHolder, comment, v);
                    }
                });
            }
        }

        if (comment.downvoted || downvotedIds.contains(comment.id)) {
            viewHolder.downvoteText.getCompoundDrawables()[1].setColorFilter(mDownvoteLight, PorterDuff.Mode.SRC_ATOP);
            viewHolder.downvoteText.setOnClickListener(null);
            viewHolder.downvoteText.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(comment.downvoteAuth)) {
                //can't downvote because there's no auth key
                viewHolder.downvoteText.setVisibility(View.GONE);
            } else {
                if (darkTheme) {
                    viewHolder.downvoteText.getCompoundDrawables()[1].setColorFilter(mGrey200, PorterDuff.Mode.SRC_ATOP);
                } else {
                    viewHolder.downvoteText.getCompoundDrawables()[1].clearColorFilter();
                }
                viewHolder.downvoteText.setVisibility(View.VISIBLE);
                viewHolder.downvoteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDownvoteClick(viewHolder, comment, v);
                    }
                });
            }
        }

        // Login state is read from preferences on every bind, so reply visibility follows the
        // current login without a rebuild.
        if (TextUtils.isEmpty(SharedPreferencesManager.getInstance(context).getUsername())) {
            //not logged in, hide the reply view
            viewHolder.replyText.setVisibility(View.GONE);
        } else {
            // Setting the click listener below would also make the view clickable; it is set
            // explicitly here as well.
            viewHolder.replyText.setClickable(true);
            viewHolder.replyText.setVisibility(View.VISIBLE);
            viewHolder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReplyClick(comment, v);
                }
            });
        }
    }

    /**
     * The listener is passed a CommentOption code and tells the options apart only by it.
     */
    final void onShareClick(Comment comment, View v)
    {
        optionClickListener.onOptionClick(comment, CommentOption.SHARE);
    }

    final void onUserClick(Comment comment, View v)
    {
        optionClickListener.onOptionClick(comment, CommentOption.USER);
    }

    final void onUpvoteClick(final ViewHolder viewHolder, Comment comment, View v) {
        // The button background is cleared on the clicked row before the listener is told about
        // the vote.
        viewHolder.upvoteText.setBackgroundColor(Color.TRANSPARENT);
        optionClickListener.onOptionClick(comment, CommentOption.UPVOTE);
    }

    final void onDownvoteClick(final ViewHolder viewHolder, Comment comment, View v)
    {
        viewHolder.downvoteText.setBackgroundColor(Color.TRANSPARENT);
        optionClickListener.onOptionClick(comment, CommentOption.DOWNVOTE);
    }

    private void onReplyClick(Comment comment, View v) {
        optionClickListener.onOptionClick(comment, CommentOption.REPLY);
    }

    /**
     * Recursively loops through the nested replies of the given comment
     * and returns a flattened list of replies
     */
    private List<Comment> flattenReplies(Comment parentComment) {

        // Nested collapsed comments are handled inside the recursion, so this list already leaves
        // out their replies.
        final List<Comment> visibleKids = new ArrayList<>();

        // The caller has already checked that the comments array exists and is not empty, and the
        // recursive call below makes the same check.
        for (Comment kid : parentComment.comments) {
            //a reply may be null
            if (kid != null) {
                visibleKids.add(kid);

                if (upvoteAuths.containsKey(kid.id)) {
                    //pre-load the upvote auth, if we happen to have it
                    kid.upvoteAuth = upvoteAuths.get(kid.id);
                }

                if (downvoteAuths.containsKey(kid.id)) {
                    //pre-load the downvote auth, if we happen to have it
                    kid.downvoteAuth = downvoteAuths.get(kid.id);
                }

                // Recursion goes depth-first, so each reply is placed right before its own visible
                // subtree.
                if (kid.comments != null && kid.comments.length > 0) {
                    final List<Comment> linearFamily = flattenReplies(kid);

                    // The subtree is still built for a collapsed reply, but only to count its
                    // descendants; it is not added to the visible list.
                    if (!collapsedIds.contains(kid.id))
                        visibleKids.addAll(linearFamily);

                    // The count covers only visible rows in the subtree. For example, a reply with
                    // two children, one of which is collapsed and has three replies of its own,
                    // gets 2, not 5.
                    kid.descendants = linearFamily.size();
                }
            }
        }

        return visibleKids;
    }

    @Override
    public void notifyDataSetChanged() {
        //build a flat list of the visible comments
        visibleComments.clear();

        // A null root list leaves the adapter empty.
        if (rootComments != null) {
            for (Comment rootKid : rootComments) {
                if (rootKid != null) {
                    visibleComments.add(rootKid);

                    if (upvoteAuths.containsKey(rootKid.id)) {
                        //pre-load the upvote auth, if we happen to have it
                        rootKid.upvoteAuth = upvoteAuths.get(rootKid.id);
                    }

                    if (downvoteAuths.containsKey(rootKid.id)) {
                        //pre-load the downvote auth, if we happen to have it
                        rootKid.downvoteAuth = downvoteAuths.get(rootKid.id);
                    }

                    if (rootKid.comments != null && rootKid.comments.length > 0) {
                        final List<Comment> linearFamily = flattenReplies(rootKid);

                        // A collapsed root keeps its own row but gives up its whole subtree. Its
                        // descendants count is still set below so its row can show "+N".
                        if (!collapsedIds.contains(rootKid.id)) {
                            visibleComments.addAll(linearFamily);
                        }

                        rootKid.descendants = linearFamily.size();
                    }
                }
            }
        }

        // Observers are notified only after the flat list has been rebuilt, so the ListView reads
        // the new count and rows.
        super.notifyDataSetChanged();
    }

    /**
     * Holds one row's views so they are looked up once at inflation and then reused through the
     * row's tag.
     */
    static class ViewHolder {
        @Bind(R.id.comment_body)
        TextView      body;
        @Bind(R.id.comment_author_and_time)
        TextView      authorAndTime;
        @Bind(R.id.comment_descendants)
        TextView      descendants;
        @Bind(R.id.comment_content_body)
        ViewGroup     contentBody;
        /**
         * The spacer's width is reset on every bind to indent the row by depth.
         */
        @Bind(R.id.comment_spacer)
        ViewGroup     spacer;
        @Bind(R.id.comment_divider_bottom)
        View          dividerBottom;
        @Bind(R.id.comment_depth)
        FrameLayout   depthIndicator;
        @Bind(R.id.comment_share)
        TextView shareText;
        @Bind(R.id.comment_user)
        TextView    userText;
        @Bind(R.id.comment_reply)
        TextView    replyText;
        @Bind(R.id.comment_upvote)
        TextView    upvoteText;
        @Bind(R.id.comment_downvote)
        TextView    downvoteText;

        /**
         * Fills all twelve fields by view id. Binding fails if the row layout lacks any of them.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
