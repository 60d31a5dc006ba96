/*
 * Models one saved clip as a clip-type ClippingFile, adding a description, a date, a thumbnail
 * path, issue and title ids and article, page and spread indices. The date comes from the backing
 * file's last-modified time, not from stored data, so buildFromStringMap derives it again on every
 * load. compareTo orders clips by that date, and getLocationMap exposes the three indices under
 * the public key constants.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import com.google.gson.internal.StringMap;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClippingClip extends ClippingFile {

	private String _description = "";
	private Date _date = null;
	private String _thumbnailPath = "";
	
	public static final String DATE = "date";
	public static final String MESSAGE = "message";

	private int _articleIndex;
	private int _pageIndex;
	private int _spreadIndex;
	private String _issueId = "";
	private String _titleId = "";

	// Clipping tracking location
	public static final String CLIPPING_ARTICLE_INDEX = "clippingArticleIndex";
	public static final String CLIPPING_PAGE_INDEX = "clippingPageInex";
	public static final String CLIPPING_SPREAD_INDEX = "clippingSpreadIndex";

	/**
	 * A null or missing file leaves the path empty and the date null, unlike the String
	 * constructor, which always sets a date.
	 */
	public ClippingClip(File path) {
		super(ClippingFileType.FILETYPE_CLIP);
		if (path != null && path.exists()) {
			setFilePath(path.getAbsolutePath());
			setDate(new Date(path.lastModified()));
		}

	}

	public ClippingClip(String path) {
		super(ClippingFileType.FILETYPE_CLIP);
		setFilePath(path);
		File file = new File(path);

		// When the file is gone the current time is used, so a reloaded clip without its file
		// sorts as if it were made at load time.
		if (file != null && file.exists()) {
			setDate(new Date(file.lastModified()));
		} else {
			Calendar c = Calendar.getInstance();
			Date date = c.getTime();
			setDate(date);
		}
	}

	public void addDescription(String newDescription) {
		setDescription(newDescription);
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public Date getDate() {
		return _date;
	}

	public void setDate(Date date) {
		this._date = date;
	}

	@Override
	public boolean equals(Object clipping){
		// ClippingFile does not override equals, so the super call is identity; a separate
		// instance still matches when description and path are both equal, which is how
		// ClippingDAO.removeFile finds an entry in a freshly read list.
		if (clipping instanceof ClippingClip) {
			return super.equals(clipping) || ((((ClippingClip) clipping).getDescription()).equals(this.getDescription()) &&
					(((ClippingClip)clipping).getFilePath()).equals(this.getFilePath()));
		}else{
			return super.equals(clipping);
		}
	}
	
	public String getThumbnailPath() {
		return _thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this._thumbnailPath = thumbnailPath;
	}
	
	public static ClippingFile buildFromStringMap(StringMap clippingData){
		ClippingClip clippingClip = null;
		String filePath = (String) clippingData.get("_filePath");
		if (filePath != null) {
			// The map keys are the field names as Gson writes them; a missing string key sets that
			// field to null, replacing its empty default.
			clippingClip = new ClippingClip(filePath);
			clippingClip.setFileName((String) clippingData.get("_fileName"));
			clippingClip.setThumbnailPath((String) clippingData.get("_thumbnailPath"));
			clippingClip.setDescription((String) clippingData.get("_description"));
			clippingClip.setIssueId((String) clippingData.get("_issueId"));
			clippingClip.setTitleId((String) clippingData.get("_titleId"));
			
			// Gson reads untyped JSON numbers as Double, so each index is cast and truncated with
			// intValue; an absent key leaves the index at 0.
			if (clippingData.get("_articleIndex") != null) {
				clippingClip.setArticleIndex(((Double) clippingData.get("_articleIndex")).intValue());
			}
			if (clippingData.get("_pageIndex") != null) {
				clippingClip.setPageIndex(((Double) clippingData.get("_pageIndex")).intValue());
			}
			if (clippingData.get("_spreadIndex") != null) {
				clippingClip.setSpreadIndex(((Double) clippingData.get("_spreadIndex")).intValue());
			}
		}
		return clippingClip;
	}
	
	/**
	 * Two clips compare by date, earliest first; a clip against a directory falls to the base
	 * rule, which puts directories first.
	 */
	public int compareTo(ClippingFile clipping){
		if (getFileType().equals(clipping.getFileType())) {
			return getDate().compareTo(((ClippingClip)clipping).getDate());
		}else{
			return super.compareTo(clipping);
		}
	}

	public void setArticleIndex(int articleIndex) {
		this._articleIndex = articleIndex;
	}

	public void setSpreadIndex(int spreadIndex) {
		this._spreadIndex = spreadIndex;
	}
	
	public void setPageIndex(int pageIndex) {
		this._pageIndex = pageIndex;
	}

	public void setIssueId(String issueId){
		_issueId = issueId;
	}
	
	public void setTitleId(String titleId){
		_titleId = titleId;
	}
	
	public String getIssueId(){
		return _issueId;
	}
	
	public String getTitleId(){
		return _titleId;
	}
	
	public Map<String, Object> getLocationMap() {
		Map<String, Object> locationMap = new HashMap<String, Object>();
		locationMap.put(CLIPPING_ARTICLE_INDEX,_articleIndex);
		locationMap.put(CLIPPING_PAGE_INDEX,_pageIndex);
		locationMap.put(CLIPPING_SPREAD_INDEX,_spreadIndex);
		return locationMap;
	}

}
