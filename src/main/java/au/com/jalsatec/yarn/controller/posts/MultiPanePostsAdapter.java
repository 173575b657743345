/*
 * Renders posts as list rows: a title plus a line with points, domain and, for posts that are not
 * jobs, a comment count, coloured by read and vote state. The constructor reads the view style and
 * theme from shared preferences once and binds the colour fields from the activity. getView
 * inflates the card or plain layout, stores a ViewHolder as the row's tag, and refills it on every
 * call. setSelectedPost picks the post whose indicator shows.
 */
package au.com.jalsatec.yarn.controller.posts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import java.util.List;
import java.util.Set;

/**
 * Adapter for the list of posts.
 * Displays the post title, score, domain and comment count
 */
public class MultiPanePostsAdapter extends ArrayAdapter<Post> {

    private final LayoutInflater inflater;
    private final Resources resources;
    private final Set<Integer> readIds;
    private final Set<Integer> upvotedIds;
    private final Set<Integer> downvotedIds;
    private final String viewStyle;
    private final boolean darkTheme;
    private final int darkBackground;

    @BindColor(R.color.grey200)
    int mGrey200;

    @BindColor(R.color.default_text)
    int mDefaultText;

    @BindColor(R.color.read_text)
    int mReadText;

    @BindColor(R.color.upvote_light)
    int mUpvoteLight;

    @BindColor(R.color.downvote_light)
    int mDownvoteLight;

    private Post selectedPost;

    public MultiPanePostsAdapter(
        final Context context,
        final List<Post> posts,
        final Set<Integer> readIds,
        final Set<Integer> upvotedIds,
        final Set<Integer> downvotedIds) {

        // The -1 resource id is unused for rows, because getView inflates its own layouts.
        super(context, -1, posts);

        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.readIds = readIds;
        this.upvotedIds = upvotedIds;
        this.downvotedIds = downvotedIds;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException.
        ButterKnife.bind(this, (Activity) context);
        viewStyle = SharedPreferencesManager.getInstance(context).getString(resources.getString(R.string.view_style_key));
        String theme = SharedPreferencesManager.getInstance(context).getString(resources.getString(R.string.theme_key));
        // The comparison is case-sensitive. "night" gives night_grey_dark, "amoled" gives black,
        // and any other theme leaves darkBackground at 0, where it is unused.
        darkTheme = theme.equals("night") || theme.equals("amoled");
        darkBackground = darkTheme
            ? (theme.equals("night") ? ContextCompat.getColor(context, R.color.night_grey_dark) : Color.BLACK)
            : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Colours that depend only on the theme are set once per inflated row. Recycled rows keep
        // them, so they are not applied again.
        if (convertView == null) {
            int layoutId = viewStyle.equals("card") ? R.layout.list_item_post : R.layout.list_item_post_nocard;
            convertView = inflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

            // Card style colours the outer container; the plain layout colours the card view
            // itself.
            int cardViewId = viewStyle.equals("card") ? R.id.post_card_container : R.id.post_card;
            if (darkTheme) {
                ButterKnife.findById(convertView, cardViewId).setBackgroundColor(darkBackground);
                viewHolder.otherInfo.setTextColor(mGrey200);
            } else {
                ButterKnife.findById(convertView, cardViewId).setBackgroundColor(Color.WHITE);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Post post = getItem(position);

        viewHolder.title.setText(post.title);
        // The title colour is reset on every call, because a recycled row may still carry the read
        // colour of a previous post.
        if (readIds.contains(post.id)) {
            viewHolder.title.setTextColor(mReadText);
        } else {
            viewHolder.title.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
        }

        // Get text below title
        String points = resources.getQuantityString(R.plurals.points, post.score, post.score);
        StringBuilder contentRow = new StringBuilder(points);
        contentRow.append(" | ").append(post.getDomain());

        Spannable otherInfo;
        // Null-typed and job posts stop after points and domain. For example, score 12 with 3
        // descendants on a story appends the plural comments text for 3.
        if (post.type == null || post.type.equals("job")) {
            otherInfo = new SpannableString(contentRow);
        } else {
            String comments = resources.getQuantityString(R.plurals.comments, post.descendants, post.descendants);
            contentRow.append(" | ").append(comments);
            otherInfo = new SpannableString(contentRow);
        }

        // Set color for score if user upvoted or downvoted
        if (post.upvoted || upvotedIds.contains(post.id)) {
            post.upvoted = true;
            otherInfo.setSpan(new ForegroundColorSpan(mUpvoteLight), 0, points.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Downvotes are checked separately, in the same way as upvotes.
        if (post.downvoted || downvotedIds.contains(post.id)) {
            post.downvoted = true;
            otherInfo.setSpan(new ForegroundColorSpan(mDownvoteLight), 0, points.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        viewHolder.otherInfo.setText(otherInfo);

        // Highlight selected post
        viewHolder.selectedIndicator.setVisibility(post.equals(selectedPost) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    /**
     * Rows change only when they are next rendered, so visible rows need the adapter to be
     * redrawn.
     */
    public void setSelectedPost(final Post post) {
        selectedPost = post;
    }


    static class ViewHolder {
        @Bind(R.id.post_other_info)
        TextView otherInfo;

        @Bind(R.id.post_title)
        TextView title;

        @Bind(R.id.post_selected)
        ViewGroup selectedIndicator;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
