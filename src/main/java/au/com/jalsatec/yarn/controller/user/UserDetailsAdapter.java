/*
 * Turns user detail items into list rows, each with an icon, a title and HTML-rendered content.
 * Row views are recycled through a holder kept in each view's tag, and the content colour follows
 * the stored theme preference.
 */
package au.com.jalsatec.yarn.controller.user;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.model.UserDetailItem;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import butterknife.Bind;
import butterknife.ButterKnife;

/**
 * Specialised adapter for the user details list.
 */
class UserDetailsAdapter
    extends ArrayAdapter<UserDetailItem>
{
    private final Context context;
    private final LayoutInflater inflater;


    /**
     * Constructor.
     *
     * @param context
     *     The context.
     */
    public UserDetailsAdapter(Context context)
    {
        // Passing -1 gives the base class no row layout, so every row is built in getView instead.
        super(context, -1);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public boolean isEmpty()
    {
        // Ensures that the empty view isn't shown in the list view
        return false;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;

        // A null view means there is nothing to recycle, so a new row is inflated and its holder
        // is stored in the tag for later reuse.
        if (view == null)
        {
            view = inflater.inflate(R.layout.list_item_user, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else
        {
            holder = (UserDetailsAdapter.ViewHolder)view.getTag();
        }

        UserDetailItem item = getItem(position);
        String theme = SharedPreferencesManager.getInstance(context).getString(
            context.getResources().getString(R.string.theme_key));

        // Only the night and amoled themes whiten the content; any other theme leaves the layout's
        // colour.
        if (theme.equalsIgnoreCase("night") || theme.equalsIgnoreCase("amoled"))
        {
            holder.content.setTextColor(Color.WHITE);
        }

        holder.image.setImageResource(item.imageResourceId);
        holder.title.setText(item.title);

        // The content is parsed as HTML, so markup such as line breaks is rendered rather than
        // shown as text.
        holder.content.setText(Html.fromHtml(item.content));

        return view;
    }


    /**
     * View holder class.
     */
    static class ViewHolder
    {
        @Bind(R.id.user_title)
        TextView title;
        @Bind(R.id.user_content)
        TextView content;
        @Bind(R.id.user_image)
        ImageView image;


        public ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
