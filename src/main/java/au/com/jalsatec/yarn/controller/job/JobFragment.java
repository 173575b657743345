/*
 * Shows one job post: its title, its age relative to now, and its HTML body, with a share action
 * in the options menu. onViewCreated binds the views, fills them from the post in the arguments,
 * sets white text for the night or amoled theme, and turns on the menu; onDestroyView unbinds. The
 * share action reads the post field that onViewCreated sets, so it relies on the view having been
 * created first.
 */
package au.com.jalsatec.yarn.controller.job;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.model.Post;
import au.com.jalsatec.yarn.util.AnalyticsManager;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;
import au.com.jalsatec.yarn.util.SharingHelper;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class JobFragment extends Fragment {

    @Bind(R.id.job_title)
    TextView mPostTitleView;

    @Bind(R.id.job_text)
    TextView mPostTextView;

    @Bind(R.id.job_time)
    TextView mPostTimeView;

    private Post post;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job, container, false);
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // The arguments must hold a parcelable under "job". A missing bundle, or a missing key,
        // makes this line or the next one throw.
        post = getArguments().getParcelable("job");
        mPostTitleView.setText(post.title);

        PrettyTime pt = new PrettyTime();
        // post.time counts seconds and is scaled to milliseconds. The 1000L literal keeps the
        // product in long arithmetic, so 1,500,000,000 seconds gives 1,500,000,000,000 ms instead
        // of overflowing an int.
        mPostTimeView.setText(pt.format(new Date(post.time * 1000L)));

        // Replace paragraph tags with double new lines
        String text = post.text.replace("<p>", "<br /><br />");

        mPostTextView.setText(Html.fromHtml(text));

        applyTheme();
        setHasOptionsMenu(true);

        // Only the first creation is tracked. A recreated fragment, for example after rotation,
        // has saved state and is skipped.
        if (savedInstanceState == null) {
            AnalyticsManager.getInstance(getActivity()).trackScreen(this.getClass());
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_job, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_share:
                startActivity(SharingHelper.getPostShareIntent(post));
                handled = true;
                break;
        }

        // Unhandled items return false, which leaves them for the activity or for other fragments.
        return handled;
    }

    private void applyTheme() {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity());
        String theme = sharedPreferencesManager.getString(getResources().getString(R.string.theme_key));

        if (theme.equalsIgnoreCase("night") || theme.equalsIgnoreCase("amoled")) {
            mPostTitleView.setTextColor(Color.WHITE);
            mPostTextView.setTextColor(Color.WHITE);
        }
    }

}
