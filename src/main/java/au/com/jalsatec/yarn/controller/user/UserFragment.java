/*
 * Shows one user's profile as a list: a header with the name and avatar, then detail rows. The
 * user name comes from the fragment arguments, and the user object is fetched through the shared
 * client or restored from saved state. Pull-to-refresh clears the rows and fetches again, and the
 * fetch callback stores the user, stops the spinner and fills the rows. The stored theme decides
 * the header colours, the spinner colour and which icon set the rows use.
 */
package au.com.jalsatec.yarn.controller.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.model.User;
import au.com.jalsatec.yarn.model.UserDetailItem;
import au.com.jalsatec.yarn.util.AnalyticsManager;
import au.com.jalsatec.yarn.util.HackerNewsClient;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Fragment to display a user's details.
 */
public class UserFragment
    extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener
{
    @Bind(R.id.user_root)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.user_details_list)
    ListView mDetailsList;

    private String userName;
    private HackerNewsClient client;
    private UserDetailsAdapter detailsAdapter;
    private ImageView avatarImage;
    private TextView nameText;
    /**
     * Holds the last loaded user, which is saved and restored with the instance state. It is null
     * until the first fetch returns.
     */
    private User user;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        ButterKnife.bind(this, view);
        client = HackerNewsClient.getInstance(getContext());
        // The arguments must carry the user name under the key user.
        userName = getArguments().getString("user");
        detailsAdapter = new UserDetailsAdapter(getActivity());

        // The header is added before setAdapter below, because older ListView versions refuse a
        // header once an adapter is set.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_user, mDetailsList, false);
        avatarImage = ButterKnife.findById(headerView, R.id.user_icon);
        nameText = ButterKnife.findById(headerView, R.id.user_name);

        mDetailsList.addHeaderView(headerView);
        nameText.setText(userName);

        applyTheme();
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Set swipe refresh spinner offset based on current theme's action bar height
        TypedValue typedValue = new TypedValue();
        // resolveAttribute returns false when the theme has no actionBarSize, and the default
        // spinner offset is then kept.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
        {
            int actionBarHeight =
                TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

            // The spinner starts at half the action bar height and comes to rest below the bar.
            // With a 168 px bar it starts at 84 px and rests at 168 px plus the
            // swipe_refresh_offset dimension.
            mSwipeRefreshLayout.setProgressViewOffset(
                false,
                (int)(actionBarHeight * 0.5),
                actionBarHeight + getResources().getDimensionPixelSize(R.dimen.swipe_refresh_offset));
        }

        mDetailsList.setAdapter(detailsAdapter);

        // Load the data, or restore it
        if (savedInstanceState == null)
        {
            AnalyticsManager.getInstance(getActivity()).trackScreen(getClass());
            // Posting the call to the refresh layout's queue makes it run after this method
            // returns, once the view is in place.
            mSwipeRefreshLayout.post(() -> startRefreshing());
        }
        else
        {
            // Restore the user and add the detail items, or load the user if none had arrived
            user = savedInstanceState.getParcelable("user");
            if (user != null)
            {
                addDetailItems();
            }
            else
            {
                mSwipeRefreshLayout.post(() -> startRefreshing());
            }
        }
    }


    /**
     * Starts the progress bar spinning and facilitates loading the data.
     */
    final void startRefreshing()
    {
        // Shows the spinner before fetching, and onUserLoaded hides it again.
        mSwipeRefreshLayout.setRefreshing(true);
        loadUser();
    }


    @Override
    public void onDestroyView()
    {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stores null if no user has arrived yet, which makes onViewCreated fetch again on
        // restore.
        outState.putParcelable("user", user);
    }


    @Override
    public void onRefresh()
    {
        // The rows are cleared first because addDetailItems only appends; without this a refresh
        // would list every detail twice.
        detailsAdapter.clear();
        loadUser();
    }


    /**
     * Adapts to the the current colour theme.
     */
    private void applyTheme()
    {
        String theme = SharedPreferencesManager.getInstance(getActivity()).getString(
            getResources().getString(R.string.theme_key));

        if (theme.equalsIgnoreCase("night") || theme.equalsIgnoreCase("amoled"))
        {
            avatarImage.setImageResource(R.drawable.ic_person_white_48dp);
            nameText.setTextColor(Color.WHITE);

            if (theme.equalsIgnoreCase("night"))
            {
                mSwipeRefreshLayout.setColorSchemeResources(R.color.night_grey);
            }
            else
            {
                mSwipeRefreshLayout.setColorSchemeResources(android.R.color.black);
            }
        }
        else
        {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.main);
        }
    }


    /**
     * Gets the user's details.
     */
    private void loadUser()
    {
        client.fetchUser(userName, this::onUserLoaded);
    }


    /**
     * Callback to be invoked when a user is loaded.
     *
     * @param user
     *     The {@link User}.
     */
    final void onUserLoaded(User user)
    {
        // Drops the result once the fragment is detached, since its activity and resources are
        // then unavailable.
        if (isAdded())
        {
            this.user = user;
            mSwipeRefreshLayout.setRefreshing(false);
            addDetailItems();
        }
    }


    /**
     * Appends detail rows for the current user, which must be non-null: Created, then Karma, then
     * About only when the about text is non-empty. created is treated as seconds and multiplied by
     * 1000L in long arithmetic, so 1400000000 s becomes 1400000000000 ms, which PrettyTime shows
     * relative to now.
     */
    private void addDetailItems()
    {
        boolean darkTheme = false;
        String theme = SharedPreferencesManager.getInstance(getActivity()).getString(
            getResources().getString(R.string.theme_key));

        if (theme.equalsIgnoreCase("night") || theme.equalsIgnoreCase("amoled"))
        {
            darkTheme = true;
        }

        // Created
        detailsAdapter.add(new UserDetailItem(darkTheme ? R.drawable.ic_access_time_white_24dp :
            R.drawable.ic_access_time_black_24dp, "Created", new PrettyTime().format(new Date(user.created * 1000L))));

        // Karma
        detailsAdapter.add(new UserDetailItem(darkTheme ? R.drawable.ic_cake_white_24dp : R.drawable.ic_cake_black_24dp,
            "Karma", String.valueOf(user.karma)));

        // About
        if (!TextUtils.isEmpty(user.about))
        {
            // Each paragraph tag becomes two line breaks, so the adapter's Html.fromHtml separates
            // paragraphs with a blank line.
            String about = user.about.replace("<p>", "<br /><br />");
            detailsAdapter.add(new UserDetailItem(darkTheme ? R.drawable.ic_description_white_24dp :
                R.drawable.ic_description_black_24dp, "About", about));
        }
    }
}
