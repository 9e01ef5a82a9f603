/*
 * Binds each Video in a list to a recycled results_row view, caching the row's child views in a
 * ResultsViewHolder stored as the view's tag. For each row it marks favorites by comparing the
 * title against SharedState.favoriteVideos, and shows likes, dislikes and view count, or a dash
 * when a count is missing. It also formats the duration and shows the preview drawable once one
 * has been loaded. When previews are disabled, the preview image is taken out of the row layout
 * altogether.
 */
package org.obvebex.android.singalongvideos.gui.results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.obvebex.android.singalongvideos.R;
import org.obvebex.android.singalongvideos.gui.SharedState;
import org.obvebex.android.singalongvideos.model.Video;
import org.obvebex.android.singalongvideos.utils.DateUtils;

/**
 * ListAdapter implementation showing the rows of a video result list
 * 
 */
public class ResultsAdapter extends ArrayAdapter<Video> {

    /**
     * Fixed at construction; when false, getView removes the preview image from each row it
     * returns.
     */
    private boolean loadPreviews;

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context passed in.
     */
    private final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public ResultsAdapter(Context context, int textViewResourceId, List<Video> videos, boolean loadPreviews) {
        super(context, textViewResourceId, videos);
        this.loadPreviews = loadPreviews;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ResultsViewHolder viewHolder;

        // A null convertView means there is no recycled row, so one is inflated without attaching
        // it to parent (the list does that) and its children are looked up once; recycled rows
        // reuse the holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.results_row, parent, false);
            viewHolder = new ResultsViewHolder();
            viewHolder.videoText = convertView.findViewById(R.id.videoTitle);
            viewHolder.descriptionText = convertView.findViewById(R.id.videoDescription);
            viewHolder.authorText = convertView.findViewById(R.id.author);
            viewHolder.favorite = convertView.findViewById(R.id.favorite);
            viewHolder.durationText = convertView.findViewById(R.id.videoDuration);
            viewHolder.preview = convertView.findViewById(R.id.preview);
            viewHolder.likesText = convertView.findViewById(R.id.likesText);
            viewHolder.dislikesText = convertView.findViewById(R.id.dislikesText);
            viewHolder.viewsCountText = convertView.findViewById(R.id.viewCountText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ResultsViewHolder) convertView.getTag();
        }

        Video video = getItem(position);

        // check if video is favorite
        String title = video.getName();
        // A null favorites list leaves fav false. Matching is by title, not by Video.equals, so
        // any favorite with the same name marks this row.
        boolean fav = false;
        if (SharedState.favoriteVideos != null) {
            for (Video v : SharedState.favoriteVideos) {
                if (title.equals(v.getName())) {
                    fav = true;
                }
            }
        }

        // Both branches are needed because a recycled row keeps the visibility set for the video
        // it showed before.
        if (fav) {
            viewHolder.favorite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favorite.setVisibility(View.INVISIBLE);
        }

        // ratings data
        if (video.getLikes() != null) {
            // A null count means the value was not available; the dash also overwrites numbers
            // left in a recycled row.
            viewHolder.likesText.setText(video.getLikes());
        } else {
            viewHolder.likesText.setText("-");
        }
        if (video.getDislikes() != null) {
            viewHolder.dislikesText.setText(video.getDislikes());
        } else {
            viewHolder.dislikesText.setText("-");
        }
        if (video.getViewCount() != null) {
            viewHolder.viewsCountText.setText(video.getViewCount());
        } else {
            viewHolder.viewsCountText.setText("-");
        }

        viewHolder.videoText.setText(title);
        viewHolder.descriptionText.setText(video.getDescription());
        viewHolder.authorText.setText(video.getAuthor());
        // -1 is the Video default for a duration that was never set; otherwise the stored value is
        // multiplied by DateUtils.ONE_SECOND before millisToShortDHMS formats it.
        if (video.getDuration() != -1) {
            viewHolder.durationText.setText(DateUtils.millisToShortDHMS(video.getDuration() * DateUtils.ONE_SECOND));
        } else {
            viewHolder.durationText.setText("");
        }
        if (video.getPreview() != null) {
            viewHolder.preview.setImageDrawable(video.getPreview());
            viewHolder.preview.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space, so a row's layout is the same before and after
            // its preview arrives.
            viewHolder.preview.setVisibility(View.INVISIBLE);
        }

        // Removing the ImageView from masterLayout, rather than hiding it, frees its space in the
        // row.
        if (!loadPreviews) {
            LinearLayout masterLayout = convertView.findViewById(R.id.masterLayout);
            ImageView image = convertView.findViewById(R.id.preview);
            masterLayout.removeView(image);
        }

        return convertView;
    }
}
