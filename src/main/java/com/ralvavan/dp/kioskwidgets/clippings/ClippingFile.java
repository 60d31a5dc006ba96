/*
 * Base entry of the clipping tree, holding a type, a path and a name. buildFromStringMap picks the
 * subclass builder from the "_fileType" string and returns null when that key is missing or
 * unknown. compareTo gives the base ordering, which subclasses refine for entries of equal type.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import com.google.gson.internal.StringMap;

import java.io.Serializable;

public class ClippingFile implements Comparable<ClippingFile> , Serializable {

	public enum ClippingFileType{
		
		FILETYPE_DIRECTORY("FILETYPE_DIRECTORY"),
		FILETYPE_CLIP("FILETYPE_CLIP");
		/**
		 * Each type name equals its constant's name, which is how Gson writes an enum field, so
		 * stored "_fileType" values match getTypeName.
		 */
		public String _typeName;
		ClippingFileType(String typeName){
			_typeName = typeName;
		}
		public String getTypeName(){
			return _typeName;
		}
	}
	
	public static final String PATH = "path";
	private ClippingFileType _fileType;
	private String _filePath = "";
	private String _fileName = "";
	
	public ClippingFile(ClippingFileType fileType){
		setFileType(fileType);
	}
	public ClippingFileType getFileType() {
		return _fileType;
	}
	public void setFileType(ClippingFileType fileType) {
		this._fileType = fileType;
	}
	public String getFilePath() {
		return _filePath;
	}
	public void setFilePath(String filePath) {
		this._filePath = filePath;
	}
	public String getFileName() {
		return _fileName;
	}
	public void setFileName(String fileName) {
		this._fileName = fileName;
	}
	
	public static ClippingFile buildFromStringMap(StringMap clippingData){
		ClippingFile clippingFile = null;
		String fileType = (String) clippingData.get("_fileType");
		
		if (fileType != null && fileType.equals(ClippingFileType.FILETYPE_CLIP.getTypeName())) {
			clippingFile = ClippingClip.buildFromStringMap(clippingData);
		}else if (fileType != null && fileType.equals(ClippingFileType.FILETYPE_DIRECTORY.getTypeName())) {
			clippingFile = ClippingDirectory.buildFromStringMap(clippingData);
		}
		return clippingFile;
	}
	/**
	 * Equal types return 0 here; otherwise a directory gives -1 against a clip, so sorting places
	 * directories first.
	 */
	public int compareTo(ClippingFile clipping){
		if (getFileType().equals(clipping.getFileType())) {
			return 0;
		}else{
			if (getFileType().equals(ClippingFileType.FILETYPE_DIRECTORY)) {
				return -1;
			}else{
				return 1;
			}
		}
	}
}
