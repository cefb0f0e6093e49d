/*
 * Feeds a card deck from a list of Suggestion objects. getCount and getItem are overridden to read
 * the list reference held here, which setSuggestions can replace. getView fills each card with the
 * name and either the first photo or a placeholder image.
 */
package app.prefs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.ImageLoader;
import singles420.entrision.com.singles420.R;

/**
 * The deck's cards: each shows the suggestion's first photo and name. It reads the list it was
 * last handed, so the deck's removals and setSuggestions show after notifyDataSetChanged.
 */
public class SuggestionCardAdapter extends ArrayAdapter<Suggestion> {

    private final int layoutRes;
    private ArrayList<Suggestion> suggestions;

    public SuggestionCardAdapter(Context context, int layoutRes, ArrayList<Suggestion> suggestions) {
        super(context, layoutRes, suggestions);
        this.layoutRes = layoutRes;
        this.suggestions = suggestions;
    }

    public void setSuggestions(ArrayList<Suggestion> suggestions) {
        // Only the reference is swapped; nothing is notified here.
        this.suggestions = suggestions;
    }

    @Override
    public int getCount() {
        // Overridden so that a list given to setSuggestions takes effect; the list passed to
        // ArrayAdapter in the constructor is not replaced.
        return suggestions.size();
    }

    @Override
    public Suggestion getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled card is reused when one is offered, so every view on it is set again below,
        // the photo included.
        View card = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        Suggestion suggestion = getItem(position);
        ImageView image = card.findViewById(R.id.main_image);
        ((TextView) card.findViewById(R.id.tv_name)).setText(suggestion.getName());
        if (suggestion.getPhotos().isEmpty()) {
            // The placeholder also clears a photo left over on a recycled card.
            image.setImageResource(R.drawable.no_photo);
        } else {
            ImageLoader.getInstance().loadImage(getContext(), suggestion.getPhotos().get(0), image, null, 0);
        }
        return card;
    }
}
