/*
 * On construction, makes sure a fallback font file exists in internal or external storage. If
 * neither copy is present, it measures free space in both directories and merges the font parts
 * from the assets into one file. Internal storage is preferred whenever it has enough room. On any
 * error, closeAndDelete closes both streams and removes the partial file before an unchecked
 * exception leaves the constructor.
 */
package com.ea.easp;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FontExtractor {
	
	public FontExtractor(Context context) {
		
		File internalFontDir = context.getFilesDir();
		File externalFontDir = new File(Environment.getExternalStorageDirectory(), kExternalFilesDir);
		
		if(!internalFontDir.exists())
			internalFontDir.mkdirs();
		if(!externalFontDir.exists())
			externalFontDir.mkdirs();
		
		// available space in MiB
		double nInternalAvailableSpace = 0;
		double nExternalAvailableSpace = 0;
				
		// If mkdirs failed, the directory still does not exist, so its space stays 0 and that
		// location can never be chosen.
		if(internalFontDir.exists()) {
			StatFs stat_fs = new StatFs(internalFontDir.getPath());
			// Free bytes are converted to MiB; for example, 1000 blocks of 4096 bytes give 4096000
			// / 1048576, about 3.9 MiB, which is below the threshold.
			nInternalAvailableSpace = ((double)stat_fs.getAvailableBlocks() * (double)stat_fs.getBlockSize()) / 1048576.0;
		}
		if(externalFontDir.exists()) {
			StatFs stat_fs = new StatFs(externalFontDir.getPath());
			nExternalAvailableSpace = ((double)stat_fs.getAvailableBlocks() * (double)stat_fs.getBlockSize()) / 1048576.0;
		}
		
	    File internalFontFile = new File(internalFontDir, kFontFileName);
		File externalFontFile = new File(externalFontDir, kFontFileName);
		
		// A file in either place skips all work, so extraction runs only when neither copy exists.
		if( !(internalFontFile.exists() || externalFontFile.exists()) ) {
			// kFontFileSize is compared in MiB, so internal storage is used only with more than 5
			// MiB free; exactly 5 falls through to external storage.
			if(nInternalAvailableSpace > kFontFileSize) {			
				Log.d("Font file on internal storege", internalFontFile.getAbsolutePath());
				MergeFont(context, internalFontFile);
			}
			else if(nExternalAvailableSpace>kFontFileSize) {
				Log.d("Font file on external storege", externalFontFile.getAbsolutePath());
				MergeFont(context, externalFontFile);
			}
			else
				Log.d("Font file", " not extracted, no available space on internal or external space");
		}
	}

	/**
	 * Copies the system fallback font byte for byte into outFile. The existence check only logs,
	 * so a missing source fails when FileInputStream opens it and lands in the catch.
	 */
	private void CopyFont(Context context, File outFile) {
		File f = new File("/system/fonts", kFontFileName);
		if(f.exists()) {
			Log.d("DroidSansFallback.ttf", "exists");
		}
		else
			Log.d("DroidSansFallback.ttf", "not exists");	
		OutputStream out = null;
		InputStream in = null;
		try {
		    out = new FileOutputStream(outFile);
		    in  = new FileInputStream(f);
		    
		    outFile.createNewFile();
		    
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) != -1){
		      out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		}
		catch (Exception e) {
			closeAndDelete(in, out, outFile);
			throw new RuntimeException("failed to copy font", e);
		}
	}

	// Concatenates the numbered font parts from assets/Font into one file
	private void MergeFont(Context context, File outFile) {

		OutputStream out = null;
		InputStream in = null;
		try {
			AssetManager assetManager = context.getAssets();
			out = new FileOutputStream(outFile);
		    		    
		    outFile.createNewFile();
		    
		    byte[] buf = new byte[1024];
		    int len;

		    String[] files = assetManager.list(kFontDir);
		     
		     // binarySearch below needs a sorted array; on an unsorted listing it could miss parts
		     // that are present.
		     Arrays.sort(files);
		     
		     // Parts are named from DroidSansFallback.001 upward and appended in that order. The
		     // first missing number ends the merge, so without .002 every later part is ignored,
		     // and at most 99 parts are read.
		     for(int i = 1; i < 100; ++i) {
		    	 String fileName = String.format("DroidSansFallback.%03d", i);
		    	 int idx = Arrays.binarySearch(files, fileName);
		    	 if(idx>=0) {
		    		 in  = assetManager.open(kFontDir + "/" + fileName);		    	
				    while ((len = in.read(buf)) != -1){
				      out.write(buf, 0, len);
				    }
				    // Each part is closed before the next one opens, so when the catch runs, in
				    // refers only to the current part.
				    in.close();
		    	 }
		    	 else
		    		 break;
		     }
		     out.close();
		}
		catch (Exception e) {
			// The part written is dropped, so the next start merges again. Rethrown unchecked, so
			// a failed merge aborts the constructor.
			closeAndDelete(in, out, outFile);
			throw new RuntimeException("failed to merge font", e);
		}
	}

	/**
	 * Close failures are ignored so that the delete always runs. Null streams, which remain when
	 * the failure came before opening, are skipped.
	 */
	private static void closeAndDelete(InputStream in, OutputStream out, File outFile) {
		for (Closeable stream : new Closeable[] { in, out }) {
			try {
				if (stream != null)
					stream.close();
			}
			catch (IOException e) {
				// Ignore
			}
		}
		outFile.delete();
	}

	private static final String kFontDir="Font";
	private static final String kFontFileName="DroidSansFallback.ttf";
	private static final int kFontFileSize=5;
	private static final String kExternalFilesDir = "Android/data/com.ea.game.easpexample/files";
}
