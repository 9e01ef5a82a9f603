/*
 * Holds the child views of one results_row, looked up once by ResultsAdapter and kept as the row's
 * tag so recycled rows skip findViewById.
 */
package org.obvebex.android.singalongvideos.gui.results;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder pattern for video results
 * 
 *
 */
public class ResultsViewHolder {
    public TextView videoText;
    public TextView descriptionText;
    public TextView authorText;
    public TextView durationText;
    public ImageView preview;
    public ImageView favorite;
    public TextView likesText;
    public TextView dislikesText;
    public TextView viewsCountText;
}
