/*
 * Describes one video as strings: title, display date, comment, play time, a thumbnail image path
 * and the movie path. Title, viewDate and playTime have no setter here, so nothing in this class
 * fills them, and id can be set but not read.
 */
package com.zenlanex.chain.tac03449.model;

/**
 * 動画Model
 */
public class MovieModel implements AbstractModel {
	private String id;
	private String title;
	private String viewDate;
	private String comment;
	private String playTime;
	private String imagePath;
	private String moviePath;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getViewDate() {
		return viewDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPlayTime() {
		return playTime;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getMoviePath() {
		return moviePath;
	}

	public void setMoviePath(String moviePath) {
		this.moviePath = moviePath;
	}
}
