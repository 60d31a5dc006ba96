/*
 * Models a folder node whose children are clips and nested directories, kept in a list ordered by
 * compareTo: directories first by name, then clips by date. Most accessors sort that list in place
 * before acting, and getFiles and setFiles share it with the caller instead of copying it.
 * buildFromStringMap rebuilds a directory and its whole subtree from Gson-parsed maps by handing
 * each child back to ClippingFile.buildFromStringMap, which recurses into nested directories.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import com.google.gson.internal.StringMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClippingDirectory extends ClippingFile{

	private List<ClippingFile> _files;
	private boolean _isMainDirectory;
	
	public ClippingDirectory(String filePath) {
		super(ClippingFileType.FILETYPE_DIRECTORY);
		setFilePath(filePath);
		_files = new ArrayList<ClippingFile>();
		
	}
	public List<ClippingFile> getFiles() {
		Collections.sort(_files);
		return _files;
	}
	/**
	 * The given list is kept and sorted in place, so the caller's own list is reordered too.
	 */
	public void setFiles(List<ClippingFile> files) {
		this._files = files;
		Collections.sort(_files);
	}

	/**
	 * Sorting happens before the append, so added entries sit at the end until getFiles or another
	 * sorting call runs.
	 */
	public void addFiles(List<ClippingFile> files) {
		Collections.sort(_files);
		this._files.addAll(files);
	}

	public void addFile(ClippingFile file) {
		Collections.sort(_files);
		this._files.add(file);
	}
	public void removeFile(ClippingFile file) {
		Collections.sort(_files);
		this._files.remove(file);
	}
	
	public List<ClippingDirectory> getDirectories(){
		Collections.sort(_files);
		List<ClippingDirectory> directoriesList = new ArrayList<ClippingDirectory>();
		for (ClippingFile currentFile : _files) {
			if (currentFile.getFileType().equals(ClippingFileType.FILETYPE_DIRECTORY)) {
				directoriesList.add((ClippingDirectory) currentFile);
			}
		}
		return directoriesList;
	}

	public static ClippingFile buildFromStringMap(StringMap clippingData){
		String filePath = (String) clippingData.get("_filePath");
		ClippingDirectory clippingDirectory = null;
		if (filePath != null) {
			clippingDirectory = new ClippingDirectory(filePath);
			clippingDirectory.setFileName((String) clippingData.get("_fileName"));
			// The main-directory flag is not read from the map and stays false.
			clippingDirectory.setFiles(new ArrayList<ClippingFile>());
			
			if (clippingData.get("_files") != null) {
				List<StringMap> buildStringFiles = (List<StringMap>) clippingData.get("_files");
				for (StringMap buildStringFile : buildStringFiles) {
					if (buildStringFile != null) {
						ClippingFile clippingFileTmp = ClippingFile.buildFromStringMap(buildStringFile);
						clippingDirectory.addFile(clippingFileTmp);
					}
				}
			}
		}
		return clippingDirectory;
	}
	/**
	 * @return the isMainDirectory
	 */
	public boolean isMainDirectory() {
		return _isMainDirectory;
	}
	/**
	 * @param isMainDirectory the isMainDirectory to set
	 */
	public void setMainDirectory(boolean isMainDirectory) {
		this._isMainDirectory = isMainDirectory;
	}
	
	public int compareTo(ClippingFile clipping){
		if (getFileType().equals(clipping.getFileType())) {
			// Same-type entries compare names with case-sensitive String.compareTo, so "Zoo" sorts
			// before "apple" because 'Z' is 90 and 'a' is 97.
			return getFileName().compareTo(((ClippingDirectory)clipping).getFileName());
		}else{
			return super.compareTo(clipping);
		}
	}
	
	@Override
	public boolean equals(Object clippingDirectory){
		if (clippingDirectory instanceof ClippingDirectory) {
			// Distinct instances match when their paths are equal ignoring case and they share the
			// same main flag.
			return super.equals(clippingDirectory) || ((((ClippingDirectory) clippingDirectory).getFilePath()).equalsIgnoreCase(this.getFilePath()) &&
					(((ClippingDirectory)clippingDirectory).isMainDirectory() == (this.isMainDirectory())));
		}else{
			return super.equals(clippingDirectory);
		}
	}
	
}
