/*
 * Looks up the post row's eight views by id in the source and stores each one on the holder.
 * Unbind clears all eight, so the holder keeps no reference to the row.
 */
package au.com.jalsatec.yarn.controller.posts;

import android.view.View;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class PostsAdapter$ViewHolder$$ViewBinder<T extends PostsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted field name goes
    // into that error. castView then converts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.post_other_info, "field 'otherInfo'");
    target.otherInfo = finder.castView(view, R.id.post_other_info, "field 'otherInfo'");
    view = finder.findRequiredView(source, R.id.post_title, "field 'title'");
    target.title = finder.castView(view, R.id.post_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.post_user, "field 'userText'");
    target.userText = finder.castView(view, R.id.post_user, "field 'userText'");
    view = finder.findRequiredView(source, R.id.post_comment, "field 'commentText'");
    target.commentText = finder.castView(view, R.id.post_comment, "field 'commentText'");
    view = finder.findRequiredView(source, R.id.post_article, "field 'articleText'");
    target.articleText = finder.castView(view, R.id.post_article, "field 'articleText'");
    view = finder.findRequiredView(source, R.id.post_share, "field 'shareText'");
    target.shareText = finder.castView(view, R.id.post_share, "field 'shareText'");
    view = finder.findRequiredView(source, R.id.post_downvote, "field 'downvoteText'");
    target.downvoteText = finder.castView(view, R.id.post_downvote, "field 'downvoteText'");
    view = finder.findRequiredView(source, R.id.post_upvote, "field 'upvoteText'");
    target.upvoteText = finder.castView(view, R.id.post_upvote, "field 'upvoteText'");
  }

  @Override
  public void unbind(T target) {
    // After this the holder's views are null, so bind must run again before the holder is used.
    target.otherInfo = null;
    target.title = null;
    target.userText = null;
    target.commentText = null;
    target.articleText = null;
    target.shareText = null;
    target.downvoteText = null;
    target.upvoteText = null;
  }
}
