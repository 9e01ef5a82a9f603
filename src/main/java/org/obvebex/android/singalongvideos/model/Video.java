/*
 * Holds one query result's text fields, URL, optional counts and duration, plus a preview image
 * fetched on demand. Identity is the id alone, since equals and hashCode use only it. loadPreview
 * fetches the image from previewUrl only while none is held, and resetPreview clears it so the
 * next call fetches again.
 */
package org.obvebex.android.singalongvideos.model;

import android.graphics.drawable.Drawable;

import org.obvebex.android.singalongvideos.web.YouTubeApi;

/**
 * Models the most interesting feature of a Video returned by a query.
 * 
 */
public class Video {

	public static final double INVALID_RATE = -1;	
	
	private String id;
	private String name;
	private String description;	
	private String url;
	private String previewUrl;
	private String author;
	
	/**
	 * -1 means unknown, and ResultsAdapter shows an empty duration for it.
	 */
	private int duration = -1;	
	
	private Drawable preview;
	
	/**
	 * Counts are kept as strings; null means not known and is shown as a dash.
	 */
	private String likes = null;
	private String dislikes = null;
	private String viewCount = null;

	/**
	 * Arguments come in a different order from the fields: description before url, and previewUrl
	 * last.
	 */
	public Video(String id, String name, String description,
			String url, String author, String previewUrl) {
		super();
		this.id = id;
		this.name = name;
		this.url = url;
		this.previewUrl = previewUrl;
		this.author = author;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public int getDuration() {
		return duration;
	}

	public String getId() {
		return id;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public Drawable getPreview() {
		return preview;
	}

	public String getAuthor() {
		return author;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public void resetPreview() {
		this.preview = null;
	}

	public void setLikes(String likes) {
		this.likes = likes;
		
	}
	
	public String getLikes() {
		return likes;
	}
	
	public void setDislikes(String dislikes) {
		this.dislikes = dislikes;
		
	}
	
	public String getDislikes() {
		return dislikes;
	}
	
	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
		
	}
	
	public String getViewCount() {
		return viewCount;
	}


	/**
	 * Two videos are the same video when their ids are, whichever objects hold them.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Video && id.equals(((Video) o).id);
	}

	@Override
	public int hashCode() {
		// Hashing the id alone keeps hashCode consistent with equals, so lookups and removals in
		// collections match videos by id.
		return id.hashCode();
	}

	public void loadPreview() {
		// Nothing is fetched while an image is held or when there is no preview URL; a failed
		// fetch leaves preview null, so a later call tries again.
		if (preview == null && this.previewUrl != null) {
			try {
				preview = new YouTubeApi().fetchImage(getPreviewUrl());
			} catch (Exception e) {
			}
		}
	}
}
