/*
 * Lists stored account names, followed by a Logout row when at least one account exists and an Add
 * Account row in every case. Rows reuse a ViewHolder whose views, like the light text color, are
 * filled through ButterKnife. The account matching the current username in preferences is drawn
 * bold. Each account row's icon removes that account and then refreshes the NavigationAdapter
 * given at construction. Text and icon colors follow the night or amoled theme read at
 * construction.
 */
package au.com.jalsatec.yarn.controller.yarn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

public class UserListAdapter extends ArrayAdapter<String> {

    private final Context                   context;
    private final LayoutInflater            inflater;
    private final NavigationAdapter         navigationAdapter;
    private final SharedPreferencesManager  preferences;
    @BindColor(R.color.grey200)
    int mLightColor;
    private final boolean darkTheme;

    public UserListAdapter(Context context, NavigationAdapter adapter) {
        // The -1 resource id is not used by this class's getView, which inflates its own row
        // layout.
        super(context, -1);
        // The cast requires an Activity context. Binding here fills mLightColor before any row is
        // drawn.
        ButterKnife.bind(this, (Activity) context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.preferences = SharedPreferencesManager.getInstance(context);
        this.navigationAdapter = adapter;
        final String theme = preferences.getString(this.context.getResources()
                .getString(R.string.theme_key));
        this.darkTheme = theme.equalsIgnoreCase("night") ||
                theme.equalsIgnoreCase("amoled");
    }

    // Adds a "Logout" row when accounts exist, and always an "Add Account" row
    @Override
    public int getCount() {
        // With 3 accounts this returns 5: positions 0 to 2 are accounts, 3 is Logout and 4 is Add
        // Account. With no accounts it returns 1, the Add Account row alone.
        int count = super.getCount();
        if (count > 0) {
            count++;
        }
        count++;
        return count;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.list_item_navigation_user, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (this.darkTheme) {
            holder.content.setTextColor(mLightColor);
        } else {
            holder.content.setTextColor(Color.BLACK);
        }

        // Logout is second to last only when accounts exist. Without accounts, position 0 equals
        // getCount()-1 and falls to Add Account.
        if ((super.getCount() > 0) && (position == getCount() - 2)) {
            holder.content.setText("Logout");
            holder.content.setTypeface(null, Typeface.NORMAL);
            holder.icon.setVisibility(View.GONE);
        } else if (position == getCount() - 1) {
            holder.content.setText("Add Account");
            holder.content.setTypeface(null, Typeface.NORMAL);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_add_grey600_24dp);
            // Keeps taps on the add icon from reaching a remove listener left on a recycled
            // account row.
            holder.icon.setClickable(false);
            if (this.darkTheme) {
                holder.icon.setColorFilter(mLightColor, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            // Only positions below the account count reach here, so getItem stays in range.
            final String item = getItem(position);
            holder.content.setText(item);

            // Names compare case-insensitively, so the current user is bold whatever its case.
            final String selectedUser = preferences.getUsername();
            if (selectedUser != null &&
                    selectedUser.equalsIgnoreCase(item)) {
                holder.content.setTypeface(null, Typeface.BOLD);
            } else {
                holder.content.setTypeface(null, Typeface.NORMAL);
            }

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_remove_grey600_24dp);
            // The lambda captures this row's name, so each rebind installs a listener for the name
            // now shown.
            holder.icon.setOnClickListener(v -> removeAccount(item, v));
            if (this.darkTheme) {
                holder.icon.setColorFilter(mLightColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        return view;
    }

    final void removeAccount(String username, View view) {
        // Remove first, then drop the current username if it named the removed account, so
        // preferences do not keep pointing at it.
        preferences.removeUser(username);
        final String selectedUser = preferences.getUsername();
        if (selectedUser != null && selectedUser.equalsIgnoreCase(username)) {
            preferences.setUsername(null);
        }
        // Refreshes the NavigationAdapter passed in at construction so its views redraw.
        this.navigationAdapter.notifyDataSetChanged();
    }

    static class ViewHolder {

        @Bind(R.id.navigation_user_text)
        TextView content;
        @Bind(R.id.navigation_user_icon)
        ImageView icon;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
