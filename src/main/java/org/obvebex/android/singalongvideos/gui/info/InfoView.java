/*
 * Shows the details of the video held in SharedState.videoInfo: title, preview, duration, author,
 * description, like, dislike and view counts, and whether it is a favorite. Every field is read
 * from that shared static while the screen is built, so it must be set before this activity
 * starts. Toggling the checkbox adds the video to or removes it from SharedState.favoriteVideos,
 * saves the list with saveFavorites, and calls update() to sync the star icon. Play hands the
 * video URL to whatever app handles ACTION_VIEW, and Close just finishes the activity.
 */
package org.obvebex.android.singalongvideos.gui.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.obvebex.android.singalongvideos.R;
import org.obvebex.android.singalongvideos.gui.BaseActivity;
import org.obvebex.android.singalongvideos.gui.SharedState;
import org.obvebex.android.singalongvideos.utils.DateUtils;

public class InfoView extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.info_screen);
		
		loadAd();
		
        TextView titleText = findViewById(R.id.titleText);
        titleText.setText(SharedState.videoInfo.getName());
        ImageView preview = findViewById(R.id.preview);
        preview.setImageDrawable(SharedState.videoInfo.getPreview());
        TextView durationText = findViewById(R.id.videoDuration);
        // The duration is multiplied by DateUtils.ONE_SECOND before formatting, so getDuration()
        // is taken as seconds; for example, 90 becomes 90*ONE_SECOND passed to millisToShortDHMS.
        durationText.setText("Duration: "+DateUtils.millisToShortDHMS(SharedState.videoInfo.getDuration()*DateUtils.ONE_SECOND));
        TextView authorText = findViewById(R.id.author);
        authorText.setText("Author: "+SharedState.videoInfo.getAuthor());
        TextView descriptionText = findViewById(R.id.descriptionText);
        descriptionText.setText(SharedState.videoInfo.getDescription());
        CheckBox favorite = findViewById(R.id.favorite);
        // The checkbox gets its starting state before the listener is attached below, so this
        // setChecked cannot trigger the listener and rewrite the favorites.
        boolean fav=isVideoFavorite(SharedState.videoInfo);
        favorite.setChecked(fav);
        
        favorite.setOnCheckedChangeListener(
        	    new CompoundButton.OnCheckedChangeListener() {
        	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	    		// The listener ignores isChecked and asks favoriteVideos again, so the
        	    		// list decides the action; a video is added only when it is not already
        	    		// there, so this path never creates a duplicate.
        	    		boolean fav = isVideoFavorite(SharedState.videoInfo);
        	    		if(fav) {
        	    			SharedState.favoriteVideos.remove(SharedState.videoInfo);
        	    			saveFavorites();
        	    			update();
        	    		} else {
        	    			SharedState.favoriteVideos.add(SharedState.videoInfo);
        	    			saveFavorites();
        	    			update();
        	    		}
        	    	}
        	    }
        	);
        
        TextView likesText = findViewById(R.id.likesText);
        TextView dislikesText = findViewById(R.id.dislikesText);
        TextView viewCountText = findViewById(R.id.viewCountText);
        // Each count can be null, and a missing one is shown as "-" instead.
        if(SharedState.videoInfo.getLikes()!=null) {
        	likesText.setText(SharedState.videoInfo.getLikes());
        } else {
        	likesText.setText("-");
        }
        if(SharedState.videoInfo.getDislikes()!=null) {
        	dislikesText.setText(SharedState.videoInfo.getDislikes());
        } else {
        	dislikesText.setText("-");
        }
        if(SharedState.videoInfo.getViewCount()!=null) {
        	viewCountText.setText(SharedState.videoInfo.getViewCount());
        } else {
        	viewCountText.setText("-");
        }
        
        Button close = findViewById(R.id.closeButton);
        close.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		InfoView.this.finish();
        	}
        });
        
        Button play = findViewById(R.id.playButton);
        play.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SharedState.videoInfo.getUrl())));
        	}
        });
        
        // The star icon is set once here so it matches the starting state before any toggle.
        update();
	}
	
	/**
	 * Shows the favorite icon only while the video is in the favorites; INVISIBLE, unlike GONE,
	 * keeps the icon's layout space so nothing shifts when it toggles.
	 */
	private void update() {
		ImageView favorite = findViewById(R.id.favoriteIcon);
		boolean fav=isVideoFavorite(SharedState.videoInfo);
		if(fav) {
			favorite.setVisibility(View.VISIBLE);
		} else {
			favorite.setVisibility(View.INVISIBLE);
		}
	}
}
