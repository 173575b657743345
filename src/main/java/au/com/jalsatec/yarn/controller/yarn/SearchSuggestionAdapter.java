/*
 * Backs an autocomplete list of search suggestions. The full list is kept, and a filter narrows it
 * to entries starting with the typed text; the narrowed list drives the row count and the rows
 * drawn. As Filter does, performFiltering builds a fresh list off the UI thread, and
 * publishResults then swaps it into filteredSuggestions on the UI thread and tells the attached
 * view to redraw. Rows get a darker background when the stored theme preference is night or
 * amoled.
 */
package au.com.jalsatec.yarn.controller.yarn;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

class SearchSuggestionAdapter extends BaseAdapter implements Filterable {

    private final Filter    searchFilter = new SearchFilter();
    private final Context   context;
    private final List<String>  suggestions;
    private final LayoutInflater inflater;
    private List<String> filteredSuggestions;
    private final boolean darkTheme;

    public SearchSuggestionAdapter(Context context, List<String> suggestions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.suggestions = suggestions;
        // Until the first filter run the visible list is the full list itself, so every suggestion
        // shows.
        this.filteredSuggestions = this.suggestions;
        final String theme = SharedPreferencesManager.getInstance(this.context).getString(this.context.getResources()
                .getString(R.string.theme_key));
        // The theme is read once here, so a later theme change needs a new adapter.
        this.darkTheme = theme.equalsIgnoreCase("night") ||
                theme.equalsIgnoreCase("amoled");
    }

    @Override
    public int getCount() {
        return filteredSuggestions.size();
    }

    public String getSuggestion(int position) {
        return filteredSuggestions.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay with a suggestion across filter runs.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflate only when there is no recycled row to reuse.
            view = this.inflater.inflate(R.layout.list_item_search, viewGroup, false);
        }

        if (this.darkTheme) {
            view.setBackgroundColor(ContextCompat.getColor(this.context, R.color.night_grey_light));
        }

        ((TextView) ButterKnife.findById(view, android.R.id.text1)).setText(getSuggestion(position));
        return view;
    }

    /**
     * Spec for {@link android.widget.Filterable#getFilter()}.
     */
    @Override
    public Filter getFilter() {
        return searchFilter;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<String> suggestions = new ArrayList<>();
            // With text and a source list, matching entries are kept. With text but no source
            // list, the result stays empty.
            if (constraint != null && SearchSuggestionAdapter.this.suggestions != null) {
                // Matching is a case-insensitive prefix test: typing "ja" keeps "Java" and
                // "JAVASCRIPT" but drops "ajax".
                String consStr = constraint.toString().toLowerCase();
                for (String suggestion : SearchSuggestionAdapter.this.suggestions) {
                    if (suggestion.toLowerCase().startsWith(consStr)) {
                        suggestions.add(suggestion);
                    }
                }
            } else if (constraint == null) {
                // A null constraint means no filtering, so a copy of the full list is shown.
                suggestions = new ArrayList<>(SearchSuggestionAdapter.this.suggestions);
            }
            results.count = suggestions.size();
            results.values = suggestions;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            SearchSuggestionAdapter.this.filteredSuggestions = (List<String>) results.values;
            // Notify only after filteredSuggestions has been replaced, so getCount and getView
            // read the new results on the redraw.
            SearchSuggestionAdapter.this.notifyDataSetChanged();
        }
    }

}
