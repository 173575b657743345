/*
 * Finds the twelve views of one comment row by id, casts each to the type of its matching holder
 * field, and stores it there. Each lookup passes a description of the field, which ButterKnife
 * uses in the error it raises when a required view is missing from the row layout. Unbind sets the
 * same twelve fields back to null. The holder's constructor runs this binding once per inflated
 * row, and the adapter then reuses the holder through the row's tag.
 */
package au.com.jalsatec.yarn.controller.comments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class CommentsAdapter$ViewHolder$$ViewBinder<T extends CommentsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_body, "field 'body'");
    target.body = finder.castView(view, R.id.comment_body, "field 'body'");
    view = finder.findRequiredView(source, R.id.comment_author_and_time, "field 'authorAndTime'");
    target.authorAndTime = finder.castView(view, R.id.comment_author_and_time, "field 'authorAndTime'");
    view = finder.findRequiredView(source, R.id.comment_descendants, "field 'descendants'");
    target.descendants = finder.castView(view, R.id.comment_descendants, "field 'descendants'");
    view = finder.findRequiredView(source, R.id.comment_content_body, "field 'contentBody'");
    target.contentBody = finder.castView(view, R.id.comment_content_body, "field 'contentBody'");
    view = finder.findRequiredView(source, R.id.comment_spacer, "field 'spacer'");
    target.spacer = finder.castView(view, R.id.comment_spacer, "field 'spacer'");
    view = finder.findRequiredView(source, R.id.comment_divider_bottom, "field 'dividerBottom'");
    // The divider is declared as a plain View, so no cast is needed before assigning it.
    target.dividerBottom = view;
    view = finder.findRequiredView(source, R.id.comment_depth, "field 'depthIndicator'");
    target.depthIndicator = finder.castView(view, R.id.comment_depth, "field 'depthIndicator'");
    view = finder.findRequiredView(source, R.id.comment_share, "field 'shareText'");
    target.shareText = finder.castView(view, R.id.comment_share, "field 'shareText'");
    view = finder.findRequiredView(source, R.id.comment_user, "field 'userText'");
    target.userText = finder.castView(view, R.id.comment_user, "field 'userText'");
    view = finder.findRequiredView(source, R.id.comment_reply, "field 'replyText'");
    target.replyText = finder.castView(view, R.id.comment_reply, "field 'replyText'");
    view = finder.findRequiredView(source, R.id.comment_upvote, "field 'upvoteText'");
    target.upvoteText = finder.castView(view, R.id.comment_upvote, "field 'upvoteText'");
    view = finder.findRequiredView(source, R.id.comment_downvote, "field 'downvoteText'");
    target.downvoteText = finder.castView(view, R.id.comment_downvote, "field 'downvoteText'");
  }

  /**
   * Dropping every view reference lets the holder outlive its row without keeping the views alive.
   */
  @Override public void unbind(T target) {
    target.body = null;
    target.authorAndTime = null;
    target.descendants = null;
    target.contentBody = null;
    target.spacer = null;
    target.dividerBottom = null;
    target.depthIndicator = null;
    target.shareText = null;
    target.userText = null;
    target.replyText = null;
    target.upvoteText = null;
    target.downvoteText = null;
  }
}
