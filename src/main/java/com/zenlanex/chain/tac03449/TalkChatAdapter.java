/*
 * Renders a chat timeline as list rows, one row per TalkChatMessage, choosing a right-hand layout
 * for the user's own messages and a left-hand layout for the other side. getView inflates a fresh
 * row, fills a ViewHolder from it, aligns the bubbles, and then shows exactly one kind of content:
 * plain text, an image, a PDF link, a video thumbnail, a deleted notice or a tutorial text with a
 * tappable phrase. Images load through Picasso Targets and video thumbnails through Glide, and
 * both callbacks resize or re-show views after getView has returned. Taps and long presses hand
 * off to other activities or back to the hosting TalkTimelineActivity, which the code casts the
 * context to, so the adapter must be hosted by that activity.
 */
package com.zenlanex.chain.tac03449;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.util.watchVid;
import com.google.android.youtube.player.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backed by the same List instance that is passed to ArrayAdapter, so the base class and the
 * overrides below read and change one shared list.
 */
public class TalkChatAdapter extends ArrayAdapter<TalkChatMessage> {

    private boolean delFlg = false;
    private FragmentActivity context;
    private final List<TalkChatMessage> talkChatMessages;
    /**
     * Created once per adapter with the hosting activity as its context.
     */
    private ImageLoader imgLoader;
    private TalkTimelineActivity talkTimelineActivity;
    /**
     * Starts at 0 and is set only through setDisplayWidth; setAlignment halves it for the initial
     * width of the user's image, so it should be set before rows are built.
     */
    private int displayWidth;
    private ImageView img;

    /**
     * The list is stored as given, not copied, so later changes by the caller show up in the
     * adapter after the next refresh.
     */
    public TalkChatAdapter(FragmentActivity context, int textViewResourceId,
                          List<TalkChatMessage> talkChatMessages) {
        super(context, textViewResourceId, talkChatMessages);
        this.context = context;
        this.talkChatMessages = talkChatMessages;
        imgLoader = new ImageLoader(context);
    }

    /**
     * A null list counts as empty, so the ListView shows no rows instead of failing.
     */
    public int getCount() {
        if (this.talkChatMessages != null) {
            return this.talkChatMessages.size();
        } else {
            return 0;
        }
    }

    /**
     * position + 1 <= size is the same as position < size, so for a list of 3 items, positions 0
     * to 2 return a message and 3 returns null; a negative position still reaches List.get.
     */
    public TalkChatMessage getItem(final int position) {
        if (this.talkChatMessages != null && position + 1 <= this.talkChatMessages.size()) {
            return this.talkChatMessages.get(position);
        } else {
            return null;
        }
    }

    /**
     * Removes from the shared list directly and does not refresh the view; List.remove throws for
     * an index outside 0..size-1.
     */
    public TalkChatMessage removeItem(int position) {
        if (this.talkChatMessages != null) {
            return this.talkChatMessages.remove(position);
        } else {
            return null;
        }
    }

    /**
     * The id is just the row index, so ids shift whenever an item is inserted or removed above a
     * row.
     */
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Builds the whole row for one message: date header first, then own or other-side layout, then
     * one content kind chosen by the message's flags.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TalkChatMessage talkMessage = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean isme = talkMessage.getIsme();

        View v;
        // A new row is inflated on every call and convertView is not reused, so every view starts
        // from its layout defaults and no visibility or listener is carried over from an earlier
        // message.
        v = inflater.inflate(R.layout.talk_chat_item, null);
        final ViewHolder holder = createViewHolder(v);

        // Alignment runs before content is filled in, because the image callbacks later overwrite
        // the width that setAlignment gives the image view.
        setAlignment(holder, isme);

        // date display for border
        if (talkMessage.getBorderStatus()) {
            // A message marked as a border starts a new day, so the date header and its line are
            // shown above it; otherwise both are removed from layout.
            holder.dateDisplayLayout.setVisibility(View.VISIBLE);
            holder.dateBorder.setVisibility(View.VISIBLE);
            holder.dateDisplay.setText(talkMessage.getDate());
        } else {
            holder.dateDisplayLayout.setVisibility(View.GONE);
            holder.dateBorder.setVisibility(View.GONE);
        }

        if (isme) {
            // right content

            holder.contentRight.setVisibility(View.VISIBLE);
            // The read status and post time are shown only on the user's own messages.
            holder.readFlg.setText(talkMessage.getReadStatus());
            holder.postTimeRight.setText(talkMessage.getTime());
            holder.contentLeft.setVisibility(View.GONE);
            // Both the bubble text and the whole row get the delete listener and the comment id,
            // so a long press on either reaches onDeleteConfirm with the same id.
            holder.txtMessageRight.setOnLongClickListener(new DeleteListener(this.context, this, position));
            holder.txtMessageRight.setId(talkMessage.getCommentId());

            v.setOnLongClickListener(new DeleteListener(this.context,this, position));
            v.setId(talkMessage.getCommentId());

            // display image
            if(talkMessage.isImage()){
                // Image messages replace the text bubble; the Target below sizes the view once the
                // bitmap arrives.
                holder.imageRight.setVisibility(View.VISIBLE);
                Context ctx = context;
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        int imgWidth = bitmap.getWidth();
                        // アスペクト比を維持して処理する
                        int imgHeight = bitmap.getHeight();
                        /**
                         * イメージの表示幅、表示高の設定をする
                         * 横幅はデバイスの横幅の60%を指定する
                         * 縦幅はアスペクト比を維持するため、割合を計算してから指定する
                         */
                        Double maxWidth = SharedData.getDisplayWidth(ctx) * 0.6;
                        // Worked example: with a display width of 1080, maxWidth is 648.0 and
                        // width is 648.
                        int width = maxWidth.intValue();
                        LinearLayout.LayoutParams param;
                        param = (LinearLayout.LayoutParams) holder.imageRight.getLayoutParams();

                        // A 1296 x 972 bitmap is wider than 648, so rate is 648.0 / 1296 = 0.5 and
                        // the height becomes 486, keeping the 4:3 shape.
                        if (imgWidth > width) {
                            param.width = width;
                            Double rate = maxWidth / imgWidth;
                            Double height = imgHeight * rate;
                            param.height = height.intValue();
                        } else {
                            // A bitmap no wider than the limit keeps its own width, and the height
                            // stays whatever the layout params already held.
                            param.width = imgWidth;
                        }
                        holder.imageRight.setLayoutParams(param);
                        holder.imageRight.setImageBitmap(bitmap);

                        // check if first showing or new message come
                        TalkTimelineActivity activity = (TalkTimelineActivity) context;
                        // Each image arrives after the list has been laid out, so while the
                        // activity reports its first showing it is asked to scroll again after the
                        // row grows.
                        if(activity.isFirstShowing()){
                            activity.scroll();
                        }
                    }

                    @Override
                    public void onBitmapFailed(final Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                    }
                };
                // Picasso keeps only a weak reference to a Target, so the Target is stored in the
                // view's tag to keep it alive until the bitmap is delivered.
                holder.imageRight.setTag(target);

                // Reading the Target back from the tag passes the same object Picasso must call
                // back.
                Picasso.with(context)
                        .load(talkMessage.getImageUrl())
                        .into((Target) holder.imageRight.getTag());

                holder.imageRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap hands the tapped view and the image URL to ImageTransition with
                        // its own layout.
                        ImageTransition transition = new ImageTransition(context, R.layout.activity_image_transition, view, talkMessage.getImageUrl(), null);
                    }
                });
                // With an image shown, the text bubble and all video views are hidden.
                holder.txtMessageRight.setVisibility(View.GONE);
                holder.videoThumbnailImageView.setVisibility(View.GONE);
                holder.rightThumbnail.setVisibility(View.GONE);
                holder.rightThumbnailError.setVisibility(View.GONE);
            } else {
                // Non-image messages start as text; the PDF and video checks below may add icons
                // or swap the text for a thumbnail.
                holder.txtMessageRight.setVisibility(View.VISIBLE);
                holder.txtMessageRight.setText(talkMessage.getMessage());
                holder.imageRight.setVisibility(View.GONE);
                holder.videoThumbnailImageView.setVisibility(View.GONE);
                // PDF messages keep the text, which holds the file name, and gain icons and a
                // click handler.
                if (talkMessage.isPDF()) {
                    setPDFView(holder.txtMessageRight, talkMessage);
                }
                if (talkMessage.isVideo()) {

                    // The error drawable is shown when the load fails, and both caches are turned
                    // off so the thumbnail is fetched from the server on every display.
                    RequestOptions requestOptions = RequestOptions.errorOf(R.drawable.error);
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    requestOptions.skipMemoryCache(true);

                    // The comment id is the only per-message part of the request, so each video
                    // comment has exactly one thumbnail address.
                    String videoUrl = "https://chat-app.example/api/talk/talk-comment-movie?key=YOUR_API_KEY&talk_comment_id="
                            + talkMessage.getCommentId();

                    // The thumbnail view is made visible before the load so Glide has a visible
                    // target to draw into.
                    holder.videoThumbnailImageView.setVisibility(View.VISIBLE);

                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            LinearLayout.LayoutParams param;
                            param = (LinearLayout.LayoutParams) holder.videoThumbnailImageView.getLayoutParams();
                            holder.videoThumbnailImageView.setLayoutParams(param);
                            holder.videoThumbnailImageView.setImageBitmap(bitmap);

                            // check if first showing or new message come
                            TalkTimelineActivity activity = (TalkTimelineActivity) context;
                            if (activity.isFirstShowing()) {
                                activity.scroll();
                            }
                        }
                        @Override
                        public void onBitmapFailed(final Drawable errorDrawable) {
                        }
                        @Override
                        public void onPrepareLoad(final Drawable placeHolderDrawable) {
                        }
                    };

                    // The same URL is used for the main request and the thumbnail request, and the
                    // listener switches between the play overlay and the error icon based on which
                    // callback fires.
                    Glide.with(getContext()).load(videoUrl).apply(requestOptions).thumbnail(Glide.with(getContext()).load(videoUrl)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            // On failure the error icon replaces both the overlay and the
                            // thumbnail; returning false leaves Glide's own error handling in
                            // place.
                            holder.rightThumbnailError.setVisibility(View.VISIBLE);
                            holder.rightThumbnail.setVisibility(View.GONE);
                            holder.videoThumbnailImageView.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // On success the thumbnail and its play overlay are shown and the
                            // error icon is hidden.
                            holder.rightThumbnailError.setVisibility(View.GONE);
                            holder.rightThumbnail.setVisibility(View.VISIBLE);
                            holder.videoThumbnailImageView.setVisibility(View.VISIBLE);

                            // The tap handler is attached only after a successful load, so tapping
                            // a thumbnail that has not loaded or has failed does nothing.
                            holder.videoThumbnailImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    start();
                                }

                                private void start() {
                                    Intent intent = new Intent(context, watchVid.class);
                                    // NEW_TASK together with MULTIPLE_TASK starts the player in a
                                    // task of its own.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    // The comment id is passed as a String, and the started
                                    // activity identifies the video by it.
                                    intent.putExtra("talkCommentId", String.valueOf(talkMessage.getCommentId()));
                                    context.startActivity(intent);
                                    // The back-to-top flag in SharedData is cleared after
                                    // launching, before returning to the timeline.
                                    SharedData.setBackTop(context, false);
                                    holder.videoThumbnailImageView.setVisibility(View.VISIBLE);
                                    holder.imageRight.setVisibility(View.GONE);
                                    holder.txtMessageRight.setVisibility(View.GONE);
                                    holder.txtMessageLeft.setVisibility(View.GONE);
                                }
                            });
                            // Returning false lets Glide go on to set the drawable into the
                            // thumbnail view.
                            return false;
                        }
                    }).into(holder.videoThumbnailImageView);
                    // Of the two calls on rightThumbnail, the later one wins, so until a Glide
                    // callback runs the play overlay is visible and the error icon is hidden.
                    holder.txtMessageRight.setVisibility(View.GONE);
                    holder.rightThumbnail.setVisibility(View.GONE);
                    holder.rightThumbnailError.setVisibility(View.GONE);
                    holder.rightThumbnail.setVisibility(View.VISIBLE);
                }else{
                    // A plain text message shows only the text bubble, with every image and video
                    // view hidden.
                    holder.txtMessageRight.setVisibility(View.VISIBLE);
                    holder.txtMessageRight.setText(talkMessage.getMessage());
                    holder.imageRight.setVisibility(View.GONE);
                    holder.videoThumbnailImageView.setVisibility(View.GONE);
                    holder.rightThumbnail.setVisibility(View.GONE);
                    holder.rightThumbnailError.setVisibility(View.GONE);
                }
            }

        } else {
            // left content
            v.setId(talkMessage.getCommentId());

            // postTimeLeft
            if (talkMessage.isTutorial()) {
                // Tutorial messages hide the post time; the text set on it below stays invisible.
                holder.postTimeLeft.setVisibility(View.GONE);
            }

            // When the admin image update flag is set, the memory cache is skipped so a changed
            // profile picture is fetched again; both paths use the same placeholder and error
            // image.
            if (SharedData.getTalkAdminImageUpdateFlg(context)) {
                Picasso.with(context).load(talkMessage.getAdminImageUrl()).skipMemoryCache().placeholder(R.drawable.noimage).error(R.drawable.noimage).into(holder.profileImage);
            } else {
                Picasso.with(context).load(talkMessage.getAdminImageUrl()).placeholder(R.drawable.noimage).error(R.drawable.noimage).into(holder.profileImage);
            }

            // The other side's content is shown and the user's own content is removed from layout.
            holder.contentLeft.setVisibility(View.VISIBLE);
            holder.postTimeLeft.setText(talkMessage.getTime());
            holder.contentRight.setVisibility(View.GONE);

            // display image

            if(talkMessage.isImage()){
                Context ctx = context;
                // The content type is logged for image messages only.
                Log.i("NINFO content type: ", talkMessage.getContentType());
                holder.imageLeft.setVisibility(View.VISIBLE);
                // Same sizing as the right-side Target: 60% of the display width at most, height
                // scaled by the same ratio.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        int imgWidth = bitmap.getWidth();
                        // アスペクト比を維持して処理する
                        int imgHeight = bitmap.getHeight();
                        /**
                         * イメージの表示幅、表示高の設定をする
                         * 横幅はデバイスの横幅の60%を指定する
                         * 縦幅はアスペクト比を維持するため、割合を計算してから指定する
                         */
                        Double maxWidth = SharedData.getDisplayWidth(ctx) * 0.6;
                        int width = maxWidth.intValue();
                        LinearLayout.LayoutParams param;
                        param = (LinearLayout.LayoutParams) holder.imageLeft.getLayoutParams();

                        if (imgWidth > width) {
                            param.width = width;
                            Double rate = maxWidth / imgWidth;
                            Double height = imgHeight * rate;
                            param.height = height.intValue();
                        } else {
                            param.width = imgWidth;
                        }
                        holder.imageLeft.setLayoutParams(param);
                        holder.imageLeft.setImageBitmap(bitmap);

                        // check if first showing or new message come
                        TalkTimelineActivity activity = (TalkTimelineActivity) context;
                        if(activity.isFirstShowing()){
                            activity.scroll();
                        }
                    }

                    @Override
                    public void onBitmapFailed(final Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                    }
                };
                // As on the right side, the tag holds the Target so Picasso's weak reference does
                // not lose it.
                holder.imageLeft.setTag(target);

                Picasso.with(context)
                        .load(talkMessage.getImageUrl())
                        .into((Target) holder.imageLeft.getTag());

                holder.imageLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap opens the same enlarged view as for the user's own images.
                        ImageTransition transition = new ImageTransition(context, R.layout.activity_image_transition, view, talkMessage.getImageUrl(), null);
                    }
                });
                // Only the text bubble is hidden here; the image view was made visible above.
                holder.txtMessageLeft.setVisibility(View.GONE);
            }else if(talkMessage.isDeleted()){
                // A deleted message shows only the deleted notice with the message text; every
                // bubble, time, read status and profile picture view on both sides is hidden.
                holder.deletedTalkMessage.setVisibility(View.VISIBLE);
                holder.deletedTalkMessageText.setText(talkMessage.getMessage());
                holder.txtMessageRight.setVisibility(View.GONE);
                holder.imageRight.setVisibility(View.GONE);
                holder.videoThumbnailImageView.setVisibility(View.GONE);
                holder.rightThumbnail.setVisibility(View.GONE);
                holder.rightThumbnailError.setVisibility(View.GONE);
                holder.contentRight.setVisibility(View.GONE);
                holder.contentWithBGRight.setVisibility(View.GONE);
                holder.postTimeRight.setVisibility(View.GONE);
                holder.readFlg.setVisibility(View.GONE);
                holder.txtMessageLeft.setVisibility(View.GONE);
                holder.imageLeft.setVisibility(View.GONE);
                holder.contentLeft.setVisibility(View.GONE);
                holder.contentWithBGLeft.setVisibility(View.GONE);
                holder.postTimeLeft.setVisibility(View.GONE);
                holder.profileImage.setVisibility(View.GONE);

            }else if (talkMessage.isTutorial()) {
                // The tutorial text is wrapped so one phrase in it can be tapped.
                SpannableString str = new SpannableString(talkMessage.getMessage());
                int start = 0;
                int end = 0;
                // The phrase is a fixed literal compiled as a pattern; only its position in the
                // message is used.
                Pattern pattern = Pattern.compile("\u30e6\u30fc\u30b6\u30fc\u60c5\u5831");
                Matcher matcher = pattern.matcher(talkMessage.getMessage());
                // Only the first match is used; if the phrase is absent, start and end stay 0 and
                // the span covers no characters.
                if (matcher.find()) {
                    start = matcher.start();
                    end = matcher.end();
                }

                str.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The tap opens ProfileActivity with the main shop id from resources and
                        // the name, kana and birthday titles held in SharedData.
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        intent.putExtra("shopId", context.getString(R.string.shop_main_id));
                        intent.putExtra("name", SharedData.getNameTitle(context));
                        intent.putExtra("kana", SharedData.getKanaTitle(context));
                        intent.putExtra("birthday", SharedData.getBirthdayTitle(context));

                        // SINGLE_TOP is added on top of NEW_TASK and MULTIPLE_TASK set above.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);

                    }
                }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // The spannable replaces the plain text so the clickable range is kept.
                holder.txtMessageLeft.setText(str);
                // Without LinkMovementMethod a TextView does not pass taps to a ClickableSpan, so
                // the phrase would not respond.
                holder.txtMessageLeft.setMovementMethod(LinkMovementMethod.getInstance());

            }else {
                // Ordinary messages from the other side show text, with PDF icons and link added
                // when flagged.
                holder.txtMessageLeft.setVisibility(View.VISIBLE);
                holder.txtMessageLeft.setText(talkMessage.getMessage());
                if (talkMessage.isPDF()) {
                    setPDFView(holder.txtMessageLeft, talkMessage);
                }
            }
        }
        // The row is returned at once; image and thumbnail callbacks may change it later through
        // the captured holder.
        return v;
    }

    /**
     * Overrides ArrayAdapter.add and only appends to the shared list; no refresh is triggered
     * here, so the caller must notify the adapter.
     */
    public void add(TalkChatMessage object) {
        this.talkChatMessages.add(object);
    }

    /**
     * Appends all items in order to the shared list, again without a refresh.
     */
    public void add(List<TalkChatMessage> objects) {
        this.talkChatMessages.addAll(objects);
    }

    /**
     * Places the bubble on the right for the user's own messages and on the left otherwise, using
     * both LinearLayout gravity and RelativeLayout rules.
     */
    private void setAlignment(ViewHolder holder, boolean isMe) {

        if (isMe) {
            //Right Content
            //containerはLyaoutParamsのレイアウトをはみ出さないようにサイズを制御するためのLinearLayout
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) holder.contentWithBGRight.getLayoutParams();
            containerParams.gravity = Gravity.RIGHT;
            holder.contentWithBGRight.setLayoutParams(containerParams);

            //txtContentのレイアウトのデフォルト値はLEFT
            //リストの表示順が一番左のユーザの場合に表示順がずれるため
            RelativeLayout.LayoutParams txtContentParams = (RelativeLayout.LayoutParams) holder.contentRight.getLayoutParams();
            // addRule with 0 removes the left rule first, because a RelativeLayout view with both
            // parent-left and parent-right rules is stretched instead of aligned.
            txtContentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            txtContentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.contentRight.setLayoutParams(txtContentParams);

            //popupImage
            LinearLayout.LayoutParams containerImageParams = (LinearLayout.LayoutParams) holder.imageRight.getLayoutParams();
            containerImageParams.gravity = Gravity.RIGHT;
            Log.i("displayWidth 3", String.valueOf(displayWidth));
            // Example: a display width of 1080 gives an initial image width of 540; with
            // displayWidth still 0 the width is 0 until the bitmap callback sets it.
            containerImageParams.width = displayWidth / 2;
            holder.imageRight.setLayoutParams(containerImageParams);
        } else { //Left Content
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) holder.contentWithBGLeft.getLayoutParams();
            containerParams.gravity = Gravity.LEFT;
            holder.contentWithBGLeft.setLayoutParams(containerParams);

            RelativeLayout.LayoutParams txtContentParams = (RelativeLayout.LayoutParams) holder.contentLeft.getLayoutParams();
            // Mirror of the right side: drop the parent-right rule, then align to the parent's
            // left edge.
            txtContentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            txtContentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.contentLeft.setLayoutParams(txtContentParams);

            //popupImage
            LinearLayout.LayoutParams containerImageParams = (LinearLayout.LayoutParams) holder.imageLeft.getLayoutParams();
            containerImageParams.gravity = Gravity.LEFT;
            holder.imageLeft.setLayoutParams(containerImageParams);
        }
    }

    /**
     * Holds references to the row's views so getView and its callbacks can reach them without
     * repeated lookups.
     */
    public static class ViewHolder {
        public TextView dateBorder;
        public TextView dateDisplay;
        public TextView txtMessageRight;
        public ImageView imageRight;
        public LinearLayout contentRight;
        public LinearLayout contentWithBGRight;
        public TextView postTimeRight;
        public TextView readFlg;
        public TextView txtMessageLeft;
        public ImageView imageLeft;
        public LinearLayout contentLeft;
        public LinearLayout contentWithBGLeft;
        public TextView postTimeLeft;
        public ImageView profileImage;
        public LinearLayout dateDisplayLayout;
        public LinearLayout deletedTalkMessage;
        public TextView deletedTalkMessageText;
        public ImageView leftThumbnail;
        public ImageView rightThumbnail;
        public ImageView rightThumbnailError;
        public ImageView videoThumbnailImageView;
        public ImageView videoThumbnailViewLeft;

        public VideoView videoRight;
        public VideoView videoLeft;
        public YouTubePlayerView rightVideo;

        /**
         * The view argument is not read; fields are filled by createViewHolder.
         */
        public ViewHolder(View view) {
        }
    }

    /**
     * Looks up the row's views by id; holder fields not assigned here, such as the VideoView,
     * YouTubePlayerView and left thumbnail fields, stay null.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder(v);

        holder.dateBorder = (TextView) v.findViewById(R.id.dateBorder);
        holder.dateDisplay = (TextView) v.findViewById(R.id.dateDisplay);
        holder.dateDisplayLayout = (LinearLayout) v.findViewById(R.id.dateDisplayLayout);

        holder.txtMessageRight = (TextView) v.findViewById(R.id.txtMessageRight);
        holder.imageRight = (ImageView) v.findViewById(R.id.imageRight);
        holder.contentRight = (LinearLayout) v.findViewById(R.id.contentRight);
        holder.contentWithBGRight = (LinearLayout) v.findViewById(R.id.contentWithBackgroundRight);
        holder.postTimeRight = (TextView) v.findViewById(R.id.postTimeRight);
        holder.readFlg = (TextView) v.findViewById(R.id.readFlg);

        holder.txtMessageLeft = (TextView) v.findViewById(R.id.txtMessageLeft);
        holder.imageLeft = (ImageView) v.findViewById(R.id.imageLeft);
        holder.contentLeft = (LinearLayout) v.findViewById(R.id.contentLeft);
        holder.contentWithBGLeft = (LinearLayout) v.findViewById(R.id.contentWithBackgroundLeft);
        holder.postTimeLeft = (TextView) v.findViewById(R.id.postTimeLeft);
        holder.profileImage = (ImageView) v.findViewById(R.id.profile_image);

        holder.deletedTalkMessage = (LinearLayout) v.findViewById(R.id.deletedTalk);
        holder.deletedTalkMessageText = (TextView) v.findViewById(R.id.deletedTalkMessage);

        holder.videoThumbnailImageView = (ImageView) v.findViewById(R.id.video_thumbnail_image_view);
        holder.rightThumbnail = (ImageView) v.findViewById(R.id.iv_button);
        holder.rightThumbnailError = (ImageView) v.findViewById(R.id.video_error_image);

        return holder;
    }


    private TalkChatAdapter.ViewHolder CreateViewHolder(ViewGroup parent, int viewType, View v) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.talk_chat_item, parent, false);
        return new ViewHolder(view);
    }

    public void setDelFlg(boolean delFlg) {
        this.delFlg = delFlg;
    }

    public boolean getDelFlg() {
        return delFlg;
    }

    /**
     * Must be set before rows are built for setAlignment to give the user's image a non-zero
     * starting width.
     */
    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public int getDisplayWidth() {
        return this.displayWidth;
    }

    /**
     * Turns a text bubble into a PDF link: a PDF icon on the left, an arrow on the right and a
     * click that opens the file's URL.
     */
    private void setPDFView(TextView txtMessage, TalkChatMessage talkMessage) {
        Drawable pdfImage = context.getResources().getDrawable(R.drawable.icon_pdf);
        // Bounds are set by hand, in pixels, because setCompoundDrawables draws nothing for a
        // drawable without bounds.
        pdfImage.setBounds(0, 0, 75, 60);
        Drawable linkImage = context.getResources().getDrawable(R.drawable.icon_arrow_right);
        linkImage.setBounds(0, 0, 75, 60);
        txtMessage.setCompoundDrawables(pdfImage, null, linkImage, null);
        txtMessage.setCompoundDrawablePadding(15);
        // Link clicking is turned off so the whole bubble's click handler is the single way to
        // open the file.
        txtMessage.setLinksClickable(false);
        // The path is built from the talk id, the comment id and the message text, which serves as
        // the file name.
        String pdf_url = "https://chat-app.example/upload/talk_pdf/" + Integer.toString(talkMessage.getTalkId())
                + "/" + Integer.toString(talkMessage.getCommentId()) + "/" + talkMessage.getMessage();

        txtMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        Intent intent = new Intent(context, MainActivity.class);
        Uri uri = Uri.parse(pdf_url);
        // The intent built above is replaced by a VIEW intent for the PDF URL, so the system
        // chooses the app that opens it.
        intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
        SharedData.setBackTop(context, false);
            }
        });
    }

    /**
     * Routes a long press on a row to the hosting activity's delete confirmation.
     */
    class DeleteListener implements View.OnLongClickListener {
        FragmentActivity activity;
        TalkChatAdapter adapter;
        int position;

        /**
         * The position is the one captured when the row was built and is not updated if the list
         * changes later.
         */
        public DeleteListener(FragmentActivity activity, TalkChatAdapter adapter, int position) {
            this.activity = activity;
            this.adapter = adapter;
            this.position = position;
        }

        /**
         * The comment id is read from the pressed view's id, which getView sets; returning true
         * consumes the long press so no click follows.
         */
        @Override
        public boolean onLongClick(View view) {
            ((TalkTimelineActivity) this.activity).onDeleteConfirm(view.getId(), this.position);
            return true;
        }
    }
}
