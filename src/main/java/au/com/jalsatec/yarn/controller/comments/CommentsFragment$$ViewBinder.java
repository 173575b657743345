/*
 * Generated ButterKnife binder that looks up the comments fragment's root refresh layout and list
 * by their ids, casts them into its fields, and reads the multi-pane bool resource. unbind later
 * drops both view references.
 */
package au.com.jalsatec.yarn.controller.comments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

import com.fortysevendeg.swipelistview.SwipeListView;

public class CommentsFragment$$ViewBinder<T extends CommentsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field description is passed so that, if the id is missing from the layout,
        // findRequiredView's failure names the field it was filling.
        view = finder.findRequiredView(source, R.id.comments_root, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.comments_root, "field 'mSwipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.comments_list, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.comments_list, "field 'mListView'");
        target.mMultiPane = finder.getContext(source).getResources().getBoolean(R.bool.multi_pane);
    }

    /**
     * Only the two view references are cleared; mMultiPane is a primitive and keeps its value.
     */
    @Override public void unbind(T target) {
        target.mSwipeRefreshLayout = null;
        target.mListView = null;
    }
}
