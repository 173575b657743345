/*
 * Drives an expandable navigation list whose first row is a header showing the signed-in name and
 * whose other rows are menu items inflated from a menu resource. Title positions are shifted by
 * one for the header, so getTitleView passes position minus one to getItemView. Only the header
 * has real expandable content: a list of stored users fed by one reused UserListAdapter, while
 * every item gets an empty placeholder. Each recycled view carries its layout id in a tag, so a
 * view from another row type is inflated afresh instead of rebound. The theme and colours are
 * fixed when the adapter is built.
 */
package au.com.jalsatec.yarn.controller.yarn;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.model.NavigationMenuItem;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linearlistview.LinearListView;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;

/**
 * Specialised adapter for the navigation list.
 */
class NavigationAdapter
    extends ExpandableListItemAdapter<NavigationMenuItem>
{
    private final Context context;
    private final Resources resources;
    private final LayoutInflater inflater;
    private final MenuInflater menuInflater;
    private final boolean darkTheme;
    private final SharedPreferencesManager preferences;
    /**
     * Colour for the selected item's icon and text: white in dark themes, the main colour
     * otherwise. normalColor is grey200 in dark themes and black otherwise.
     */
    private final int selectedColor;
    private final int normalColor;
    private final LinearListView.OnItemClickListener itemClickListener;
    /**
     * Created the first time the header content view is built and reused afterwards, so it is null
     * until then.
     */
    private UserListAdapter userListAdapter;
    /**
     * An index into the menu items that excludes the header row; it is 0 until setSelectedPosition
     * is called.
     */
    private int selectedPosition;


    /**
     * Constructor.
     *
     * @param context
     *     The context.
     * @param itemClickListener
     *     The listener for clicks on the user list.
     */
    public NavigationAdapter(Context context, LinearListView.OnItemClickListener itemClickListener)
    {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        menuInflater = new MenuInflater(context);
        resources = context.getResources();
        preferences = SharedPreferencesManager.getInstance(context);
        this.itemClickListener = itemClickListener;

        String theme = preferences.getString(this.context.getResources().getString(R.string.theme_key));
        // Night and amoled count as dark, and any other value, including an unknown one, selects
        // the day colours.
        darkTheme = theme.equalsIgnoreCase("night") || theme.equalsIgnoreCase("amoled");

        if (darkTheme)
        {
            selectedColor = Color.WHITE;
            normalColor = ContextCompat.getColor(context, R.color.grey200);
        }
        else
        {
            selectedColor = ContextCompat.getColor(context, R.color.main);
            normalColor = Color.BLACK;
        }
    }


    /**
     * Initialises the menu items.
     *
     * @param menuRes
     *     The menu resource.
     *
     * @return true if it was loaded, otherwise false.
     */
    public boolean loadMenu(int menuRes)
    {
        // The menu is inflated into a NavigationMenu and its items are added to this adapter's
        // list. The result is true in every case.
        NavigationMenu menu = new NavigationMenu(context);
        menuInflater.inflate(menuRes, menu);
        addAll(menu.getItems());

        return true;
    }


    /**
     * Sets the selected position.
     *
     * @param position
     *     The position.
     */
    public void setSelectedPosition(int position)
    {
        // Takes an item index, not a list position: to select the item shown at title position 3,
        // pass 2. Nothing is notified here, so visible rows repaint only when they are next bound.
        selectedPosition = position;
    }


    private View getHeaderView(View view, ViewGroup parent)
    {
        HeaderViewHolder holder;

        // The layout id tag records which row type a view was built for, and a view of any other
        // type is discarded so the header is inflated afresh.
        if (view == null || (Integer)view.getTag(R.id.layout_id_key) != R.layout.list_header_navigation)
        {
            view = inflater.inflate(R.layout.list_header_navigation, parent, false);
            holder = new HeaderViewHolder(view);
            view.setTag(R.id.layout_holder_key, holder);
            view.setTag(R.id.layout_id_key, R.layout.list_header_navigation);

            // On Lollipop and above, add the status bar height to the header
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // This runs only at inflation, so the status bar height is added once per view: a
                // 160 px root with a 72 px status bar becomes 232 px, and rebinding never grows it
                // again.
                int height = getStatusBarHeight();
                ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
                layoutParams.height += height;
                holder.root.setLayoutParams(layoutParams);
            }

            // Set theme-specific attributes
            if (darkTheme)
            {
                holder.root.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.navigation_header_background_dark));
            }
        }
        else
        {
            holder = (HeaderViewHolder)view.getTag(R.id.layout_holder_key);
        }

        String username = preferences.getUsername();

        if (!TextUtils.isEmpty(username))
        {
            holder.text.setText(username);
        }
        else
        {
            holder.text.setText(R.string.navigation_logged_out);
        }

        // Clear any click listener on the logo
        holder.logo.setOnClickListener(null);

        return view;
    }


    private View getItemView(int position, View view, ViewGroup parent)
    {
        ItemViewHolder holder;

        if (view == null || (Integer)view.getTag(R.id.layout_id_key) != R.layout.list_item_navigation)
        {
            view = inflater.inflate(R.layout.list_item_navigation, parent, false);
            holder = new ItemViewHolder(view);
            view.setTag(R.id.layout_holder_key, holder);
            view.setTag(R.id.layout_id_key, R.layout.list_item_navigation);
        }
        else
        {
            holder = (ItemViewHolder)view.getTag(R.id.layout_holder_key);
        }

        // position is already the item index here, because getTitleView removed the header.
        NavigationMenuItem item = getItem(position);

        // A hidden item keeps its row but collapses it to GONE, and its text, icon and divider are
        // left as they were.
        if (item.isVisible())
        {
            view.setVisibility(View.VISIBLE);

            holder.text.setText(item.getTitle());

            // Update for selected position
            if (position == selectedPosition)
            {
                // The filter is set on the item's own icon drawable, so it stays on that drawable
                // until it is replaced or cleared.
                item.getIcon().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
                holder.text.setTypeface(null, Typeface.BOLD);
                holder.text.setTextColor(selectedColor);
            }
            else
            {
                if (darkTheme)
                {
                    item.getIcon().setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
                }
                else
                {
                    // Clearing is needed in the day theme, since an icon that was once selected
                    // would otherwise keep the selected tint.
                    item.getIcon().clearColorFilter();
                }

                holder.text.setTypeface(null, Typeface.NORMAL);
                holder.text.setTextColor(normalColor);
            }

            // Places the icon before the text at its intrinsic size.
            holder.text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);

            if (item.hasDivider())
            {
                // The day theme keeps the layout's divider colour. darkTheme never changes, so
                // a recycled divider needs no reset.
                if (darkTheme)
                {
                    holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.light_divider));
                }

                holder.divider.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.divider.setVisibility(View.GONE);
            }
        }
        else
        {
            view.setVisibility(View.GONE);
        }

        return view;
    }


    @Override
    public int getCount()
    {
        // Account for the header: +1
        return super.getCount() + 1;
    }


    @Override
    public View getTitleView(int position, View view, ViewGroup parent)
    {
        // Position 0 is the header, position 1 shows item 0, and position 4 shows item 3.
        return position == 0 ? getHeaderView(view, parent) : getItemView(position - 1, view, parent);
    }


    @Override
    public View getContentView(int position, View view, ViewGroup parent)
    {
        // Only the header expands to a content view; it lists the stored users, and their clicks
        // go to itemClickListener.
        if (position == 0)
        {
            ContentViewHolder holder;

            if (view == null || (Integer)view.getTag(R.id.layout_id_key) != R.layout.list_item_navigation_user_list)
            {
                view = inflater.inflate(R.layout.list_item_navigation_user_list, parent, false);
                holder = new ContentViewHolder(view);
                view.setTag(R.id.layout_holder_key, holder);
                view.setTag(R.id.layout_id_key, R.layout.list_item_navigation_user_list);
                // Set only at inflation; a recycled content view keeps this colour, and darkTheme
                // cannot change.
                if(darkTheme)
                    holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.light_divider));
            }
            else
            {
                holder = (ContentViewHolder)view.getTag(R.id.layout_holder_key);
            }

            // One user list adapter serves the whole navigation list. Later binds clear it and
            // reload the users from preferences, so the list matches the stored users each time
            // the header content is built.
            if (userListAdapter == null)
            {
                userListAdapter = new UserListAdapter(context, this);
            }
            else
            {
                userListAdapter.clear();
            }

            userListAdapter.addAll(preferences.getUsers());
            holder.list.setAdapter(userListAdapter);
            holder.list.setOnItemClickListener(itemClickListener);
        }
        else
        {
            // Return an empty view as the content for the other items
            if(view == null || (Integer)view.getTag(R.id.layout_id_key) != -1)
            {
                // Placeholders are tagged -1, so they are reused only as other placeholders and
                // never taken for the user list layout.
                view = new View(context);
                view.setTag(R.id.layout_id_key, -1);
            }
        }

        return view;
    }


    @Override
    public void notifyDataSetChanged()
    {
        // Also notifies the nested user list, when one exists, before the navigation list redraws.
        if (userListAdapter != null)
        {
            userListAdapter.notifyDataSetChanged();
        }

        super.notifyDataSetChanged();
    }


    /**
     * Gets the user list adapter.
     *
     * @return The adapter.
     */
    public UserListAdapter getUserListAdapter()
    {
        // Returns null until the header's content view has been built once.
        return userListAdapter;
    }


    private int getStatusBarHeight()
    {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means none was
        // found, and the height stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
        {
            result = resources.getDimensionPixelSize(resourceId);
        }

        return result;
    }


    /**
     * View holder class for the header.
     */
    static class HeaderViewHolder
    {
        @Bind(R.id.header_root)
        ViewGroup root;
        @Bind(R.id.header_text)
        TextView text;
        @Bind(R.id.header_logo)
        ImageView logo;


        public HeaderViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * View holder class for the item view.
     */
    static class ItemViewHolder
    {
        @Bind(R.id.navigation_text)
        TextView text;
        @Bind(R.id.navigation_divider)
        View divider;


        public ItemViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * View holder class for the content view.
     */
    static class ContentViewHolder
    {
        @Bind(R.id.user_list)
        LinearListView list;
        @Bind(R.id.user_divider)
        View divider;

        public ContentViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
