/*
 * Supplies the style grid with one Button per style string. A button is created the first time its
 * position is requested and kept in buttons, so later getView calls return the same instance and
 * never reuse convertView. Tapping a tile sends its current label to every registered
 * StylesListener, in the order they were added.
 */
package org.obvebex.android.singalongvideos.gui.query;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.obvebex.android.singalongvideos.R;

public class StylesTileAdapter extends BaseAdapter {
	private Context mContext;
	private Hashtable<Integer, Button> buttons=new Hashtable<Integer, Button>();
	private List<String> styles;
	private int buttonHeightPx;
	private List<StylesListener> listeners=new ArrayList<StylesListener>();

	public StylesTileAdapter(Context c, List<String> styles) {
		mContext = c;
		this.styles=styles;
		// getDimension returns pixels already scaled from dp, and the cast drops the fraction, so
		// for example 48.75 becomes 48.
		buttonHeightPx=(int) (c.getResources().getDimension(R.dimen.button_height_in_dp));
	}

	public int getCount() {
		return styles.size();
	}

	public Object getItem(int position) {
		return styles.get(position);
	}

	public Collection<Button> getButtons() {
		return buttons.values();
	}

	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		String style=styles.get(position);

		// one cached button per position
		Button tb=buttons.get(position);

		if(tb==null) {
			tb=new Button(mContext);
			buttons.put(position, tb);
			tb.setHeight(buttonHeightPx);
			// The click handler reads the button's text at click time, not the captured style, so
			// changing the label also changes what listeners receive.
			final Button b=tb;
			tb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (StylesListener l : listeners) {
						l.styleSelected(b.getText().toString());
					}
				}
			});
			// The label is set only when the button is created, so a later change to styles does
			// not relabel a cached button.
			tb.setText(style);
		}

		return tb;
	}
	
	public void addListener(StylesListener listener) {
		// Null listeners are ignored, but duplicates are not, so a listener added twice is
		// notified twice per tap.
		if(listener!=null) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(StylesListener listener) {
		if(listener!=null) {
			listeners.remove(listener);
		}
	}
	
	public static interface StylesListener {
		public void styleSelected(String style);
	}
}
