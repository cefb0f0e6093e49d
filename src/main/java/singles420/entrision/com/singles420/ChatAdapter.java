/*
 * Turns a list of ChatMessage objects into chat bubbles for a list view. getView inflates a text
 * or image layout based on the message type and gathers its child views in a ViewHolder.
 * applyBubbleStyle then aligns and colours the bubble by whether the message is the user's own.
 * Picasso loads image messages and the peer's avatar, and tapping the avatar opens the peer's
 * profile. The message list is shared with the caller, so addMessage only appends and the list
 * view still has to be told to refresh.
 */
package singles420.entrision.com.singles420;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    /**
     * Set by the caller. While it is null, peer rows keep the avatar image the layout already has.
     */
    public String avatarUrl;
    /**
     * Every row's avatar opens this one user's profile.
     */
    private int peerId;
    private Activity activity;
    /**
     * Held by reference, not copied, so changes made through the caller's list show up here too.
     */
    public final List<ChatMessage> messages;

    public ChatAdapter(Activity activity, List<ChatMessage> messages, int peerId) {
        this.activity = activity;
        this.messages = messages;
        this.peerId = peerId;
    }

    public void addMessage(ChatMessage message) {
        messages.add(message);
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when messages are inserted ahead of others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = getItem(position);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 0 selects the text bubble layout and 1 the image layout. Any type other than "img" is
        // drawn as text.
        int viewType = 0;
        if(chatMessage.getType().equals("img"))
            viewType = 1;

        // A fresh view is inflated on every call, whatever convertView holds, so styles set for an
        // earlier row never carry over to this one.
        if (viewType == 0) {
            convertView = layoutInflater.inflate(R.layout.fragment_chat_bubble, null);
        }
        else if (viewType == 1) {
            convertView = layoutInflater.inflate(R.layout.fragment_chat_bubble_image, null);
        }

        // The holder is built for the newly inflated view, so the findViewById lookups run on
        // every call. The tag is set but not read back here.
        ViewHolder holder = createViewHolder(convertView);
        convertView.setTag(holder);

        applyBubbleStyle(holder, chatMessage.isMe, viewType);

        if (viewType == 1) {
            // For image messages the message body is the image URL.
            Picasso.with(holder.messageImage.getContext())
                    .load(chatMessage.getMessage())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_photo)
                    .into(holder.messageImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });

            // Opens the image in a browser only when its URL uses http or https. Any other scheme,
            // or none at all, makes the tap do nothing.
            holder.messageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri imageUri = Uri.parse(chatMessage.getMessage());
                    String scheme = imageUri.getScheme();
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, imageUri);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    activity.startActivity(i);
                }
            });
        } else {
            holder.messageText.setText(chatMessage.getMessage());
        }

        try {
            // The quoted Z is matched as plain text, so the time is read in the device's default
            // time zone. The result is shown as month abbreviation, day and year. Any parse error,
            // including a null createdAt, falls back to the raw string.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(chatMessage.createdAt);
            DateFormat dateFrm = new SimpleDateFormat("MMM dd, yyyy");
            holder.infoText.setText(dateFrm.format(date));
        }
        catch (Exception ex)
        {
            holder.infoText.setText(chatMessage.createdAt);
        }

        // Own messages hide the avatar in applyBubbleStyle, so it is loaded only for the peer's
        // rows.
        if(!chatMessage.isMe && avatarUrl != null) {
            Picasso.with(activity)
                    .load(avatarUrl)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_photo)
                    .into(holder.chatUserAvatar);
        }

        return convertView;
    }

    /**
     * findViewById gives null for any id the inflated layout lacks. applyBubbleStyle reads
     * messageText only for text rows and messageImage only for image rows.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.messageText = v.findViewById(R.id.txtMessage);
        holder.messageImage = v.findViewById(R.id.imgMessage);
        holder.content = v.findViewById(R.id.content);
        holder.contentWithBackground = v.findViewById(R.id.contentWithBackground);
        holder.infoText = v.findViewById(R.id.txtInfo);

        holder.chatUserAvatar = v.findViewById(R.id.chatUserAvatar);
        holder.chatUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras name the peer and ask the profile screen to hide its chat button.
                Intent myIntent = new Intent(activity, ViewProfileActivity.class);
                myIntent.putExtra("singles420.entrision.com.singles420.UserId", peerId);
                myIntent.putExtra("singles420.entrision.com.singles420.IsChatButtonHidden", true);
                activity.startActivity(myIntent);
            }
        });

        return holder;
    }

    /**
     * When isMine is true, the bubble, its content and the time go on the right with the chat_mine
     * background and white text, and the avatar is hidden. Otherwise the same views go left with
     * chat_other, black text and a visible avatar. chatType 0 styles the text view and 1 the image
     * view.
     */
    private void applyBubbleStyle(ViewHolder holder, boolean isMine, int chatType) {
        if (isMine) {
            holder.contentWithBackground.setBackgroundResource(R.drawable.chat_mine);

            // These casts require contentWithBackground to sit in a LinearLayout and content in a
            // RelativeLayout. Any other parent type throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBackground.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.contentWithBackground.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            // addRule with 0 clears the opposite alignment, so content is never pinned to both
            // edges at once.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(lp);

            if(chatType == 0) {
                layoutParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
                layoutParams.gravity = Gravity.RIGHT;
                holder.messageText.setLayoutParams(layoutParams);
                holder.messageText.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else if(chatType == 1) {
                layoutParams = (LinearLayout.LayoutParams) holder.messageImage.getLayoutParams();
                layoutParams.gravity = Gravity.RIGHT;
                holder.messageImage.setLayoutParams(layoutParams);
            }

            layoutParams = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.infoText.setLayoutParams(layoutParams);

            holder.chatUserAvatar.setVisibility(View.GONE);
        } else {
            holder.contentWithBackground.setBackgroundResource(R.drawable.chat_other);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBackground.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.contentWithBackground.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            // Mirror of the own-message case: the right-edge rule is cleared before the left one
            // is added.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.content.setLayoutParams(lp);

            if(chatType == 0) {
                layoutParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT;
                holder.messageText.setLayoutParams(layoutParams);
                holder.messageText.setTextColor(Color.parseColor("#000000"));
            }
            else if(chatType == 1) {
                layoutParams = (LinearLayout.LayoutParams) holder.messageImage.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT;
                holder.messageImage.setLayoutParams(layoutParams);
            }

            layoutParams = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.infoText.setLayoutParams(layoutParams);

            holder.chatUserAvatar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one row's child views so they are looked up once per inflated view.
     */
    private static class ViewHolder {
        public TextView messageText;
        public ImageView messageImage;
        public LinearLayout content;
        public LinearLayout contentWithBackground;
        public TextView infoText;
        public ImageView chatUserAvatar;
    }
}
