package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the whole clipping list as one JSON array in the hidden file .clippingPersistance
 * inside the given directory.
 */
public class ClippingDAO {
	
	public static final String PERSISTANCE_FILE = ".clippingPersistance";
	/**
	 * Loads the full list, appends one entry and rewrites everything. Returns false, writing
	 * nothing, when the stored list cannot be read; saveJsonFile only prints write errors.
	 */
	public static boolean saveFile(Context context, ClippingFile clippingFile, String filepath){

		List<ClippingFile> clippingFiles = readStoredFiles(context,filepath);
		if (clippingFiles == null) {
			return false;
		}
		// No duplicate check is made, so adding the same entry twice stores it twice.
		clippingFiles.add(clippingFile);
		
		Gson gson = new Gson();
		String strJson = gson.toJson(clippingFiles);
		saveJsonFile(filepath + File.separator + PERSISTANCE_FILE, context, strJson);
		
		return true;
	}
	
	/**
	 * Replaces the stored list with clippingList in full.
	 */
	public static boolean saveFiles(Context context, List<ClippingFile> clippingList, String filepath){
		Gson gson = new Gson();
		String strJson = gson.toJson(clippingList);
		saveJsonFile(filepath + File.separator + PERSISTANCE_FILE, context, strJson);
		return true;
	}
	
	public static final String ClippingDAOTag = "clippingDAO";

	public static void createGsonFile(Context context, String filepath){
		File dirFile = new File(filepath);
		
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			dirFile.mkdirs();
		}
		File file = new File(filepath + File.separator+PERSISTANCE_FILE);
		// An existing file is left as is. A new one gets an empty JSON array, so readers see an
		// empty list.
		if (!file.exists() || file.isDirectory()){
			
			try {
				file.createNewFile();
				Gson gson = new Gson();
				List<ClippingFile> listClipping = new ArrayList<ClippingFile>();
				String strJson = gson.toJson(listClipping);
				saveJsonFile(filepath + File.separator + PERSISTANCE_FILE, context, strJson);
			} catch (IOException e) {
				Log.e(ClippingDAOTag, "Create Gson File Failed!");
			}
		}		
	}
	
	private static void saveJsonFile(String filepath, Context context, String strJson){
		try {
			File file = new File(filepath);

			if (!file.exists()) {
				file.createNewFile();
			}	
			// append=false truncates the file, so it holds only this JSON. getBytes() and the
			// reader in readPersistance both use the platform default charset.
			OutputStream os = new FileOutputStream(file, false);
			os.write(strJson.getBytes());
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Get and process all infos needed for Clipping Files at given file directory
	 * @param context
	 * @param filePath
	 */
	public static List<ClippingFile> readPersistance(Context context, String filePath){
		List<ClippingFile> clippingFiles = readStoredFiles(context, filePath);
		return clippingFiles != null ? clippingFiles : new ArrayList<ClippingFile>();
	}

	/**
	 * The stored list, or null when the file cannot be read, so that no caller rewrites it.
	 */
	private static List<ClippingFile> readStoredFiles(Context context, String filePath){
		// Reading a directory that does not exist yet creates it with an empty list.
		createGsonFile(context, filePath);
		
		StringBuilder sb = new StringBuilder();
		InputStreamReader isr = null;
		try {
			File clippingPreferenceFile = new File(filePath + File.separator + PERSISTANCE_FILE);
			if (clippingPreferenceFile.exists()) {
				FileInputStream inputStream = new FileInputStream(clippingPreferenceFile);
				isr = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(isr);
				String line;
				
				// Line breaks are dropped. Gson's default toJson output has none outside escapes.
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line);
				}
			}
			if (isr != null) {
				isr.close();
			}
		} catch (FileNotFoundException ex) {
			return null;
		} catch (IOException ex) {
			return null;
		}

		// parsing json and putting values to classes
		String json = sb.toString();
		Gson gson = new Gson();
		// Untyped parse: objects come back as StringMap and numbers as Double, as the casts in
		// buildFromStringMap require.
		List<StringMap> clippingFilesStringMap = gson.fromJson(json,List.class);
		List<ClippingFile> clippingFileList = new ArrayList<ClippingFile>();
		// A missing file leaves the text empty; Gson returns null for that, and an
		// empty list results.
		if (clippingFilesStringMap == null) {
			clippingFileList = new ArrayList<ClippingFile>();
		}else{
			for (StringMap buildStringFile : clippingFilesStringMap) {
				if (buildStringFile != null) {
					ClippingFile clippingFileTmp = ClippingFile.buildFromStringMap(buildStringFile);
					// buildFromStringMap returns null for an unknown type or a missing path;
					// such entries are skipped.
					if (clippingFileTmp != null) {
						clippingFileList.add(clippingFileTmp);
					}
				}
			}
		}
		
		return clippingFileList;
	}
	
	/**
	 * Removes the <i>clippingFile</i> from the list persisted at <i>filepath</i>
	 * @param context
	 * @param clippingFile
	 */
	public static void removeFile(Context context, ClippingFile clippingFile, String filepath){
		List<ClippingFile> clippingFiles = readStoredFiles(context,filepath);
		if (clippingFiles == null) {
			return;
		}
		List<ClippingFile> listToDelete = new ArrayList<ClippingFile>();
		
		for (ClippingFile clippingFileTmp : clippingFiles) {
			// Every stored entry equal to clippingFile is removed, not just the first.
			if (clippingFileTmp.equals(clippingFile)) {
				listToDelete.add(clippingFileTmp);
			}
		}
		
		clippingFiles.removeAll(listToDelete);
		
		saveFiles(context, clippingFiles, filepath);
		
		listToDelete.clear();
	}
}
