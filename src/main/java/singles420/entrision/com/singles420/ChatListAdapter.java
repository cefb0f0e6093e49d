package singles420.entrision.com.singles420;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pnikosis.materialishprogress.ProgressWheel;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

/**
 * Chat list rows with swipe-to-delete. generateView inflates a row; fillValues fills the row with
 * the item's data and wires its clicks.
 */
public class ChatListAdapter extends BaseSwipeAdapter {

    private final OnItemActionListener listener;
    private final ArrayList<ChatListItem> items;
    private final Context context;

    ChatListAdapter(Context context, ArrayList<ChatListItem> items, OnItemActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void fillValues(final int position, View view) {
        ChatListItem item = items.get(position);

        // The row's listeners are wired here, where its current position is known: a recycled
        // row is filled again for another position.
        ((SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position))).getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is read from items at click time.
                // Items must not be reordered or shortened while these rows are shown.
                ChatListItem item = items.get(position);
                listener.onItemClick(position, item);
            }
        });

        view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatListItem item = items.get(position);
                // Only reports the tap. Removing the item and refreshing the list is up to the
                // listener.
                listener.onItemDelete(position, item);
            }
        });

        TextView name = view.findViewById(R.id.chatListName);
        TextView comment = view.findViewById(R.id.chatListComment);
        TextView commentCount = view.findViewById(R.id.chatListCommentCount);
        final ImageView imageView = view.findViewById(R.id.chatListAvatar);
        final ProgressWheel progress = view.findViewById(R.id.progress_wheel);

        name.setText(item.name);
        // INVISIBLE keeps the badge's space, so the row layout does not shift. A shown badge holds
        // the unread count.
        if(item.unreadCount == 0){
            commentCount.setVisibility(View.INVISIBLE);
        }
        else{
            commentCount.setText(String.valueOf(item.unreadCount));
            commentCount.setVisibility(View.VISIBLE);
        }

        // The literal text "null" counts as no last message.
        if(!"null".equals(item.lastMessage)) {
            comment.setText(item.lastMessage);
            System.out.println("last messages: " + item.lastMessage);
        }
        else {
            comment.setText("");
        }

        // avatarUrl must not be null, or isEmpty throws. The text "null" or an empty string shows
        // the placeholder and hides the spinner.
        if("null".equals(item.avatarUrl) || item.avatarUrl.isEmpty()) {
            imageView.setImageResource(R.drawable.no_photo);
            progress.setVisibility(View.GONE);
        }
        else {
            Picasso.with(context).load(item.avatarUrl).fit().centerCrop().error(R.drawable.no_photo).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The placeholder stays, without the wheel.
                    progress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_chat_list_cell, null);
        SwipeLayout swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));

        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return v;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatListItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    public interface OnItemActionListener {
        void onItemClick(int position, ChatListItem item);
        void onItemDelete(int position, ChatListItem item);
    }
}
