/*
 * Binds the article fragment's progress bar and web view by id. On unbind it nulls both fields, so
 * the fragment keeps no reference to the destroyed views.
 */
package au.com.jalsatec.yarn.controller.article;

import android.view.View;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class ArticleFragment$$ViewBinder<T extends au.com.jalsatec.yarn.controller.article.ArticleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required and fails with the quoted field name if the layout lacks that id.
    view = finder.findRequiredView(source, R.id.article_progress, "field 'mDownloadProgress'");
    target.mDownloadProgress = finder.castView(view, R.id.article_progress, "field 'mDownloadProgress'");
    view = finder.findRequiredView(source, R.id.article_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.article_webview, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mDownloadProgress = null;
    target.mWebView = null;
  }
}
