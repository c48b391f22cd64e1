/*
 * Downloads video files to a directory on external storage and answers whether a finished,
 * unexpired copy of a URL exists. cacheVideo marks the URL as loading and runs a request; on its
 * worker thread getVideoPath downloads into a file named "_" plus the URL hash, then renames it
 * without the underscore once complete. Before writing, the oldest finished files are deleted to
 * stay under a 50 MiB limit, and free card space is checked. The static sCacheDir is shared by all
 * code: a card state listener sets or clears it, and a null value both disables caching and aborts
 * running downloads.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.network.request.SingleHostRequest;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;

public final class VideoCache implements IResourse {
	private static final String RENTAVIK_VIDEO_CACHE_DIR_NAME = "rentavikVideoCache";
	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = "VideoCache";


	/**
	 * 168 hours, that is seven days: 168 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
	 */
	public static final long TIME_TO_LIVE = 168L * 24 * 60 * 60 * 1000;

	/**
	 * 50 × 1024 × 1024 = 52,428,800 bytes, counted over all files in the cache directory.
	 */
	private static final int CACHE_SIZE_LIMIT = 50 * 1024 * 1024;
	/**
	 * Downloaded bytes are gathered in memory to at least 51,200 bytes before each append to the
	 * file.
	 */
	private static final int WRITE_CHUNK = 50 * 1024;
	private static VideoCache sInstance;
	/**
	 * Holds URLs queued or downloading; hasFileInCache treats them as absent even if an older
	 * finished file exists.
	 */
	private static final Set LOADING_FILES = Collections.synchronizedSet(new HashSet());
	
	/**
	 * Volatile because the card listener writes it on one thread while download threads read it
	 * through checkInterrupted.
	 */
	volatile static File sCacheDir;
	private DownloadListener mListener;
	
	/**
	 * Chooses the cache directory from the current card state and keeps it updated through card
	 * mount notifications.
	 */
	private VideoCache(Context context) {
		boolean sdCardAvailable = Utils.canWriteToSDCard();
		Context applicationContext = context.getApplicationContext();
		initCacheDir(sdCardAvailable, applicationContext);
		SdCardWatchingService.addNotificationListener(new SdCardListener(applicationContext));
	}
	
	private static class SdCardListener implements SdCardWatchingService.StateListener {
		
		/**
		 * A weak reference, so the listener does not keep the context alive; once it is cleared,
		 * initCacheDir receives null and does nothing.
		 */
		private final WeakReference mAppContext;

		private SdCardListener(Context context) {
			this.mAppContext = new WeakReference(context);
		}
		
		public void notifySdCardStateChanged(boolean isMounted) {
			initCacheDir(isMounted, (Context)mAppContext.get());
		}
		
	}
	
	/**
	 * May return null, with a warning, when initCache has not run.
	 */
	public static VideoCache getInstance() {
		if (sInstance == null) {
			LOG.logWarning(TAG,
					"Video cache is not initialized! Call VideoCache.initCache first!");
		}
		return sInstance;
	}

	public static VideoCache getInstance(Context context) {
		if (sInstance == null) {
			LOG.logWarning(TAG,
					"Video cache is not initialized. Initializing...");
			initCache(context);
		}
		return sInstance;
	}


	/**
	 * A file counts as current for seven days after its last modification; an older one is deleted
	 * and reported as missing.
	 */
	private static boolean checkFileExistsAndActual(File cacheResource,
			String videoUrl) {
		long lastModified = cacheResource.lastModified();

		if (cacheResource.exists()) {
			long now = System.currentTimeMillis();
			if (now < lastModified + TIME_TO_LIVE) {
				return true;
			} else {
				// lastModified is 0 when the file cannot be read, and then no delete is tried.
				if (lastModified != 0 && !cacheResource.delete()) {
					LOG.logDebug(TAG,
					        "Could not delete state video file  ''{0}''. Temp directory is {1}",
					        cacheResource, sCacheDir);
				}
			}
		} else {
			LOG.logDebug(TAG, "No cached video file for {0} url.", videoUrl);
		}
		return false;
	}
	
	/**
	 * Uses a null cache directory as the stop signal: once the card goes away, the next check
	 * throws and the download ends.
	 */
	private static void checkInterrupted() throws InterruptedException {
		if (sCacheDir == null) {
			throw new InterruptedException("Video downloading thread interrupted.");
		}
	}

	private static void createCacheDirectoryIfNeed() {
		if (sCacheDir != null && !sCacheDir.exists()) {
			sCacheDir.mkdirs();
		}
	}

	/**
	 * Sums file sizes recursively; a null directory counts as 0 bytes.
	 */
	private static long dirSize(File dir) {
		if (dir == null) {
			return 0;
		}
		File[] files = dir.listFiles();
		long result = 0;
		// listFiles gives null for a directory that is gone, as on an unmounted card.
		int i = 0, length = files == null ? 0 : files.length;

		while (i < length) {
			if (files[i].isDirectory()) {
				result += dirSize(files[i]);
			} else {
				result += files[i].length();
			}
			i++;
		}
		return result;
	}
	
	/**
	 * Synchronized on the instance, so downloads run one after another; a non-200 status, a
	 * too-large file or a size mismatch ends it with an exception.
	 */
	private synchronized void downloadVideo(String videoUrl, File videoFile)
			throws ClientProtocolException, IOException, StorageException, InterruptedException {
		HttpClient httpClient = Utils.getClient();
		InputStream is = null;
		HttpEntity entity = null;
		try {
			LOG.logInfo(TAG, "Video {0} is loading from internet.", videoUrl);
			notifyStart(videoUrl);
			checkInterrupted();
			// Chunks are appended: a part left by a failed download must not stay in front.
			videoFile.delete();
			HttpResponse ht = httpClient.execute(new HttpGet(videoUrl));
			if (ht.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new HttpResponseException(ht.getStatusLine().getStatusCode(),
						ht.getStatusLine().getReasonPhrase());
			}
			entity = ht.getEntity();
			long contentLength = entity.getContentLength();
			LOG.logInfo(TAG, "{0} size: {1} bytes.", videoUrl, contentLength);
			// Runs before any byte is written, so old files are removed and card space is checked
			// first.
			prepareSpace(entity, contentLength);
			ByteArrayOutputStream chunk = new ByteArrayOutputStream(WRITE_CHUNK);
			is = entity.getContent();
			byte[] buffer = new byte[10240];
			int length = 0;
			// If every read fills the 10,240-byte buffer, a 120 KB file is written after reads 5
			// and 10, and the last 20 KB after the loop.
			while ((length = is.read(buffer)) > 0) {
				checkInterrupted();
				chunk.write(buffer, 0, length);
				if (chunk.size() >= WRITE_CHUNK) {
					writeToSd(videoFile, chunk);
				}
			}
			if (chunk.size() != 0) {
				writeToSd(videoFile, chunk);
			}
			// A length of -1 means the server did not tell it.
			if (contentLength >= 0 && videoFile.length() != contentLength) {
				// Thrown as InterruptedException so the catch below deletes the incomplete file
				// like any aborted download.
				throw new InterruptedException(
						"Downloaded filesize is incorrect! Source file size:"
								+ contentLength + ", downloaded file size: "
								+ videoFile.length());
			}
		} catch (InterruptedException e) {
			LOG.logInfo(TAG, "{0}\n video url: {1}", e.getMessage(), videoUrl);
			if (!videoFile.delete()) {
				LOG.logDebug(TAG,
						"Could not delete incompleted video file {0}", videoFile);
			} else {
				LOG.logDebug(TAG, "Deleted incomplete video file {0}",
						videoFile);
			}
			// Rethrown after cleanup so getVideoPath logs it and skips the rename.
			throw e;
		} finally {
			// The connection goes first, so closing the stream does not read the rest of the body.
			httpClient.getConnectionManager().shutdown();
			Utils.closeStream(is);
		}
	}

	/**
	 * Example: a 10 MiB file with 45 MiB cached gives 5 MiB to free, so the oldest files are
	 * deleted until at least 5 MiB is gone. A size of -1 when the server gives none only adds -1.
	 */
	private static void freeUpSpaceIfNeed(long newFileSize)
			throws StorageException, InterruptedException {
		if (newFileSize > CACHE_SIZE_LIMIT) {
			throw new StorageException("File is too big to fit cache limit");
		}
		long needToFreeUp = newFileSize + dirSize(sCacheDir)
				- CACHE_SIZE_LIMIT;
		if (needToFreeUp > 0) {
			checkInterrupted();
			File[] files = sCacheDir.listFiles(new FilenameFilter() {
		        
		        public boolean accept(File dir, String filename) {
		        	// Files starting with "_" are downloads in progress and are never evicted
		        	// here.
		        	return !filename.startsWith("_");
		        }
		    });
			
			List<File> fileList = Arrays.asList(files);
			// Sorted oldest first by FILE_COMPARATOR, so eviction removes the least recently
			// written files.
			Collections.sort(fileList, FILE_COMPARATOR);
			long freedUpSpace = 0;
			LOG.logDebug(TAG, "Cleaning up oldest cached video to free up space to cache new file...");
			for (File f: fileList) {
				if (f.isFile()) {
					long length = f.length();
					freedUpSpace += length;
					LOG.logDebug(TAG, "File: {0}, size {1}", f.getAbsolutePath(), f.length());
					LOG.logDebug(TAG, "Fred up {0}, need to free: {1}", freedUpSpace, needToFreeUp);
					if (f != null && !f.delete()) {
						LOG.logWarning(TAG,
								"Could not delete cached video file {0}", f);
					} else {
						LOG.logDebug(TAG,
								"Deleted cached video file {0}", f);
					}
					if (freedUpSpace >= needToFreeUp) {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Orders files by ascending last-modified time.
	 */
	private final static Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
		public int compare(File lhs, File rhs) {
			final long lastModifiedLhs = lhs.lastModified();
			final long lastModifiedRhs = rhs.lastModified();
			return (lastModifiedLhs > lastModifiedRhs) ? 1
					: ((lastModifiedLhs == lastModifiedRhs) ? 0 : -1);
		}
	};

	/**
	 * Always returns null; the download result is found afterwards through hasFileInCache.
	 */
	public String getResource(String url) {
		getVideoPath(url);
		return null;
	}
	
	/**
	 * Returns without a download or any listener notification when no card is available.
	 */
	private void getVideoPath(final String videoUrl) {
		if (sCacheDir == null) {
			LOG.logInfo(TAG, "SD card is unavailable.");
			return;
		}
		// Example: a URL hash of -123 gives the temporary name "_-123", renamed to "-123" when the
		// download completes.
		String cacheFileName = "_" + videoUrl.hashCode();
		createCacheDirectoryIfNeed();
		File videoFile = new File(sCacheDir, cacheFileName);
		try {
			LOG.logInfo(TAG, "Waiting turn to load video {0}...", videoUrl);
			downloadVideo(videoUrl, videoFile);
			videoFile = rename(videoFile, videoFile.getName()
					.substring(1));
			LOG.logInfo(TAG, "{0} {1}KB loaded.", videoUrl, videoFile
					.length() / 1024);
		} catch (SocketTimeoutException e) {
			LOG.logError(TAG,
					"Could not read video data in specified {0} timeout!",
					TimeoutManager.getConnectTimeout());
		} catch (IOException e) {
			LOG.logError(TAG, "IO Exception.\n {0}",
					Log.getStackTraceString(e));
		} catch (StorageException e) {
			LOG.logError(TAG, "{0} {1}", videoUrl, e.getMessage());
		} catch (Exception e) {
			LOG.logError(TAG, Log.getStackTraceString(e));
		}
		// Reached after success and after every caught failure, so each started download is
		// followed by an end notification.
		notifyEnd(videoUrl);
	}

	
	/**
	 * The block size is cast to long before multiplying; 4,096-byte blocks × 1,000,000 free blocks
	 * would overflow an int.
	 */
	private static void hasEnoghSpaceOnSd(HttpEntity entity) throws StorageException {
		StatFs sdCardDir = new StatFs(Environment
				.getExternalStorageDirectory().getPath());
		long bytesAvailable = (long) sdCardDir.getBlockSize()
				* sdCardDir.getAvailableBlocks();
		if (entity.getContentLength() > bytesAvailable) {
			throw new StorageException(
					"Not enough space on sd card to precache video file. File size: "
							+ entity.getContentLength() / 1024
							+ " KB, available: " + bytesAvailable / 1024
							+ " KB.");
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	static synchronized void initCache(Context context) {
		if (sInstance == null) {
			sInstance = new VideoCache(context);
		}
	}
	
	/**
	 * A null context leaves the current directory unchanged. Otherwise the directory is set or
	 * cleared, and leftover "_" files from interrupted downloads are removed.
	 */
	static void initCacheDir(boolean sdCardAvailable, Context context) {
		if (context != null) {
			if (sdCardAvailable) {
				sCacheDir = new File(Environment
						.getExternalStorageDirectory(),
						RENTAVIK_VIDEO_CACHE_DIR_NAME);
				LOG.logDebug(TAG, "Video cache directory is : {0}", sCacheDir);
			} else {
				sCacheDir = null;
				LOG.logDebug(TAG, "SD card is unavalable, video precache is disabled.");
			}
			createCacheDirectoryIfNeed();
			removeChunks();
		}
	}

	private void notifyEnd(String url) {
		LOG.logDebug(TAG, "End downloading notification: {0}", url);
		if (mListener != null) {
			mListener.downloadFinished(url);
		}
	}

	private void notifyStart(String url) {
		LOG.logDebug(TAG, "Start downloading notification: {0}", url);
		if (mListener != null) {
			mListener.downloadStarted(url);
		}
	}

	/**
	 * Order matters: eviction comes before the card space check, so that check sees the freed
	 * space.
	 */
	private static void prepareSpace(HttpEntity entity, long newFileSize)
			throws StorageException, InterruptedException {
		checkInterrupted();
		freeUpSpaceIfNeed(newFileSize);
		hasEnoghSpaceOnSd(entity);
	}

	/**
	 * Deletes every non-directory "_" file; these are only left by downloads that never finished.
	 */
	private static synchronized void removeChunks() {
		if (sCacheDir == null) {
			return;
		}
		File[] files = sCacheDir.listFiles(new FilenameFilter() {
	        
	        public boolean accept(File dir, String filename) {
	        	return filename.startsWith("_");
	        }
	    });
		if (files == null || files.length == 0) {
			return;
		}
		for (File f: files) {
			if (!f.isDirectory()) {
				LOG.logDebug(TAG, "Erasing corrupted video file  {0}", f);
				if (!f.delete()) {
					LOG.logError(TAG, "Failed to erase corrupted video file  {0}", f);
				}
			}
		}
	}
	
	private static File rename(File current, String goal) {
		File renamed = new File(sCacheDir, goal);
		current.renameTo(renamed);
		return renamed;
	}

	/**
	 * Appends to the file, then resets the chunk so gathering starts again from empty.
	 */
	private static void writeToSd(File file, ByteArrayOutputStream chunk)
			throws FileNotFoundException, IOException,
			InterruptedException {
		checkInterrupted();
		FileOutputStream fos = new FileOutputStream(file, true);
		try {
			fos.write(chunk.toByteArray());
			chunk.reset();
		} finally {
			fos.close();
		}
	}


	/**
	 * Keeps its own message field and returns it from getMessage, because the constructor passes
	 * nothing to Exception.
	 */
	private static class StorageException extends Exception {

		private final String mMessage;
		private static final long serialVersionUID = 7474804330225465429L;

		private StorageException(String message) {
			mMessage = message;
		}

		public String getMessage() {
			return mMessage;
		}

	}
	
	public interface DownloadListener {
		void downloadFinished(String url);

		void downloadStarted(String url);
	}
	
	private class VideoLoadRequest extends SingleHostRequest {
		private VideoLoadRequest(String url, String logTag) {
			super(url, logTag);
		}

		/**
		 * Downloads only when online and not aborted, recording the worker thread first; it always
		 * returns null.
		 */
		protected String makeRequest() {
			if (RequestManager.isOnline() && !isAborted()) {
				setWorkerThread(Thread.currentThread());
				getResource(getUri());
			}
			// Also when offline or aborted, or the url would stay loading for good.
			LOADING_FILES.remove(getUri());
			return null;
		}
	}
	
	/**
	 * The URL is marked as loading before the request runs, so hasFileInCache cannot return an
	 * older file during the download.
	 */
	public void cacheVideo(String videoUrl) {
		LOADING_FILES.add(videoUrl);
		new VideoLoadRequest(videoUrl, TAG).execute();
	}

	public DownloadListener getListener() {
		return mListener;
	}
	
	public void setListener(DownloadListener listener) {
		mListener = listener;
	}

	/**
	 * 
	 * @return file path if file exists, null otherwise
	 */
	public String hasFileInCache(String url) throws IllegalStateException {
		String path = null;
		if (sCacheDir == null) {
			LOG.logInfo(TAG,
			        "SD card is unavailable.");
			return null;
		}
		// Looks for the name without the "_" prefix, so only finished downloads are found.
		String cacheFileName = String.valueOf(url.hashCode());
		createCacheDirectoryIfNeed();
		File downloadedVideoFile = new File(sCacheDir, cacheFileName);
		// The file must exist, be at most seven days old and not be downloading now.
		if (checkFileExistsAndActual(downloadedVideoFile, url) && !isLoadingNow(url)) {
			LOG.logInfo(TAG, "Video {0} exists in file cache.", url);
			path = downloadedVideoFile.getAbsolutePath();
		}
		return path;
	}

	public boolean isLoadingNow(String uri) {
		return LOADING_FILES.contains(uri);
	}

	public File getCacheDir() {
	    return sCacheDir;
    }

	
}
