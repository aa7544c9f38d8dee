package com.telvizo.genepanel.entities;

import net.sf.json.JSONObject;

/**
 * One row of a track file as stored in track_entry: the interval plus the other columns as JSON.
 */
public class TrackEntry {

	private String trackid;

	private String chr;

	private long start;

	private long stop;

	/** JSON text, so that it binds as an untyped value the database casts to its json column. */
	private String otherdetails;

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public String getChr() {
		return chr;
	}

	public void setChr(String chr) {
		this.chr = chr;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getStop() {
		return stop;
	}

	public void setStop(long stop) {
		this.stop = stop;
	}

	public String getOtherdetails() {
		return otherdetails;
	}

	public void setOtherdetails(JSONObject otherdetails) {
		this.otherdetails = otherdetails.toString();
	}
}
