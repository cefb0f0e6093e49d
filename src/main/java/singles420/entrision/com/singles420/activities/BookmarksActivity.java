/*
 * Shows the user's bookmarked profiles in a one-column list, and lets a row be swiped away or
 * tapped. onCreate sets up the RecyclerView and calls loadBookmarks. Its SinglesService callback
 * hides the loader either way and, on success, hands the array to showBookmarks. showBookmarks
 * builds a BookmarksAdapter and attaches a SwipeCallback through an ItemTouchHelper, so a swipe
 * reaches removeAt. removeAt drops the row and asks SinglesApi to delete the bookmark. Tapping a
 * row opens ViewProfileActivity for that bookmark's user id.
 */
package singles420.entrision.com.singles420.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import model.Bookmark;

import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesApi;
import singles420.entrision.com.singles420.SinglesService;
import singles420.entrision.com.singles420.ViewProfileActivity;

import swipe.SwipeAdapter;
import swipe.SwipeCallback;

import app.core.ActivityTransitions;

import app.prefs.Suggestion;

public class BookmarksActivity extends BaseActivity
{
    RecyclerView bookmarksList;
    LinearLayout loader;
    BookmarksAdapter bookmarksAdapter;
    private ItemTouchHelper touchHelper;

    /**
     * When the array is empty, only the zero-bookmarks view is revealed; no adapter or swipe
     * helper is attached, so the list stays blank.
     */
    private void showBookmarks(final Bookmark[] bookmarks)
    {
        if (bookmarks.length == 0)
        {
            findViewById(R.id.zero_bookmarks).setVisibility(View.VISIBLE);
            return;
        }

        // The array is copied into an ArrayList because Arrays.asList alone is fixed-size, and the
        // remove call in BookmarksAdapter.removeAt would throw on it.
        ArrayList<Bookmark> bookmarkList = new ArrayList<>(Arrays.asList(bookmarks));
        bookmarksAdapter = new BookmarksAdapter(bookmarkList);
        bookmarksList.setAdapter(bookmarksAdapter);

        // The callback is built on the adapter so a swipe reaches removeAt through the
        // SwipeAdapter interface.
        SwipeCallback swipeCallback = new SwipeCallback(bookmarksAdapter);
        touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(bookmarksList);
    }

    private void loadBookmarks()
    {
        SinglesService.getInstance().fetchBookmarks(new SinglesService.BookmarksCallback()
        {
            @Override
            public void onError(SinglesService.ErrorType errorType, int statusCode, String errorMessage, Throwable error)
            {
                loader.setVisibility(View.GONE);
            }

            @Override
            public void onBookmarks(Bookmark[] bookmarks)
            {
                // The list or empty view is put in place before the loader is hidden.
                showBookmarks(bookmarks);
                loader.setVisibility(View.GONE);
            }
        });
    }

    public void backButtonPressed(View view)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity first, and the slide-right animation is then
        // applied to that exit.
        super.onBackPressed();
        ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
    }

    /**
     * Holds one row's views and the bookmark bound to it. Holders are reused, so the click handler
     * reads the match field that was set by the most recent bindMatch call.
     */
    static class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView nameText;
        ImageView avatarImage;
        TextView commentCountText;
        ProgressWheel progressWheel;
        Bookmark match;

        public BookmarkViewHolder(final View itemView)
        {
            super(itemView);

            nameText = itemView.findViewById(R.id.chatListName);
            avatarImage = itemView.findViewById(R.id.chatListAvatar);
            commentCountText = itemView.findViewById(R.id.chatListCommentCount);
            progressWheel = itemView.findViewById(R.id.progress_wheel);

            itemView.setOnClickListener(this);
        }

        public void bindMatch(final Bookmark match)
        {
            // Keeping the bookmark here lets onClick open the profile of the row as it is
            // currently bound.
            this.match = match;

            Suggestion suggestion = match.getSuggestion();
            nameText.setText(suggestion.getName());
            // The row reuses the chat-list cell layout, so its comment counter is hidden for
            // bookmarks.
            commentCountText.setVisibility(View.GONE);

            if (!suggestion.getPhotos().isEmpty())
            {
                final ProgressWheel wheel = progressWheel;
                // Only the first photo in the suggestion's list is used as the avatar. Picasso
                // substitutes no_photo if that load fails.
                String avatarUrl = suggestion.getPhotos().get(0);
                Picasso.with(avatarImage.getContext())
                        .load(avatarUrl)
                        .fit()
                        .centerCrop()
                        .error(R.drawable.no_photo)
                        .into(avatarImage, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // The progress wheel covers the avatar until Picasso reports that the
                        // image has been placed.
                        wheel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError()
                    {

                    }
                });
            }
            else
            {
                // With no photos there is nothing to wait for, so the placeholder is set and the
                // wheel hidden right away.
                avatarImage.setImageResource(R.drawable.no_photo);
                progressWheel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view)
        {
            int userId = match.getSuggestion().getId();

            Context context = view.getContext();

            Intent intent = new Intent(context, ViewProfileActivity.class);
            // The target screen reads the profile to show from this extra key.
            intent.putExtra("singles420.entrision.com.singles420.UserId", userId);
            ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.ZOOM_ENTER);

            context.startActivity(intent);
        }
    }

    /**
     * Owns the mutable list behind the rows. Positions passed to removeAt are positions in this
     * list, as reported by the swipe callback.
     */
    public class BookmarksAdapter extends RecyclerView.Adapter<BookmarkViewHolder> implements SwipeAdapter
    {
        private ArrayList<Bookmark> bookmarks;

        public BookmarksAdapter(ArrayList<Bookmark> bookmarks)
        {
            this.bookmarks = bookmarks;
        }

        @Override
        public void removeAt(int position)
        {
            // The bookmark is read before removal because its id is needed for the server call
            // afterwards.
            Bookmark bookmark = bookmarks.get(position);
            bookmarks.remove(position);
            // Notifying the removal lets RecyclerView animate the row out and shift the rows below
            // it. The local list changes whatever the server call's outcome, which isn't observed
            // here.
            this.notifyItemRemoved(position);

            SinglesApi.getInstance().removeBookmark(bookmark.getId());
        }

        @Override
        public int getItemCount()
        {
            return bookmarks.size();
        }

        @Override
        public void onBindViewHolder(BookmarkViewHolder holder, int position)
        {
            holder.bindMatch(bookmarks.get(position));
        }

        @Override
        public BookmarkViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
        {
            // attachToRoot is false because RecyclerView adds the inflated row to the parent
            // itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_chat_list_cell, viewGroup, false);
            BookmarkViewHolder vh = new BookmarkViewHolder(v);
            return vh;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        bookmarksList = this.findViewById(R.id.bookmarks_list_view);
        // A grid with a span count of 1 lays the rows out as a single column.
        bookmarksList.setLayoutManager(new GridLayoutManager(this, 1));

        loader = findViewById(R.id.loader);

        // The layout manager and loader must already be set here, since both callbacks of the
        // fetch use them.
        loadBookmarks();

        Intent intent = this.getIntent();
        // Plays the entry animation that the launching screen stored in the intent.
        ActivityTransitions.applyIntentTransition(intent, this);
    }

}
