/*
 * Builds and fills a greeting card that shows a fixed banner image and a hello line with the
 * stored user name, and opens UserProfileActivity when tapped. newInstance inflates the layout,
 * and the constructor finds the banner, text and tappable frame. bindData fills them each time the
 * row is bound.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.UserProfileActivity;
import com.melrazo.pulse.user.Preferences;

public class UserProfileCard extends RecyclerView.ViewHolder {

    /**
     * Public and static, so the same banner address is loaded for every user and can be read from
     * outside this class.
     */
    public static final String BANNER_IMAGE_URL = "https://assets.demo-events.example/banner_new.jpg";

    ImageView coverPic;
    TextView helloUserText;
    FrameLayout cardParent;

    public static UserProfileCard newInstance(Activity activity, ViewGroup parent)
    {
        View rootView = activity.getLayoutInflater().inflate(R.layout.card_user_profile, parent, false);
        return new UserProfileCard(rootView);

    }


    public UserProfileCard(View rootView) {
        super(rootView);

        coverPic = (ImageView)rootView.findViewById(R.id.banner_img);
        helloUserText = (TextView)rootView.findViewById(R.id.hello_user_text);
        cardParent = (FrameLayout)rootView.findViewById(R.id.profile_parent);

    }

    public void bindData(final BaseActivity activity)
    {
        Glide.with(activity).load(BANNER_IMAGE_URL)
                .placeholder(R.drawable.eh_default_event)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .centerCrop().into(coverPic);

        // The name is read from Preferences on every bind, so a changed name shows the next time
        // this row is rebound.
        helloUserText.setText("Hello " + Preferences.getInstance(activity).getUserName());

        cardParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserProfileActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
