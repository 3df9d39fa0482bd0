package com.velrovan.tubeplayers.object;

/**
 * One video: its YouTube video id and its title.
 */
public class VideoObject {
	private String videoId;
	private String title;
	
	public VideoObject(String videoId, String title) {
		this.videoId = videoId;
		this.title = title;
	}
	
	public String getVideoId() {
		return videoId;
	}
	
	public String getTitle() {
		return title;
	}
}
