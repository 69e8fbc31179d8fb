/*
 * All work happens in the constructor, which builds the dialog, fills its image, wires the closing
 * tap and shows it, so creating the object is the whole action.
 */
package com.zenlanex.chain.tac03449;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

/**
 * 画像の拡大表示<br><br>
 * Shows the image enlarged in a full-screen dialog with the given layout, which holds the
 * ImageView transitionImage. The tapped view's picture is shown until the image from imageUrl
 * arrives; a given bitmap is shown instead of loading. A tap closes the dialog.
 */
public class ImageTransition {

    public ImageTransition(FragmentActivity activity, int layoutResId, View view, String imageUrl, Bitmap bitmap) {
        // Full-screen black theme with no title bar, so the image takes the whole screen.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layoutResId);
        // transitionImage must exist in the given layout; the code has no fallback when it is
        // missing.
        ImageView imageView = (ImageView) dialog.findViewById(R.id.transitionImage);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // view must be an ImageView; its current drawable is Picasso's placeholder until the
            // download finishes.
            Picasso.with(activity).load(imageUrl).placeholder(((ImageView) view).getDrawable()).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
