/*
 * Loads images from three tiers: a soft-reference memory map keyed by URL, a file cache under
 * GlobalVariable.imgCacheDir named by Util.convertUrlToFileName, and the network. Work runs on a
 * fixed pool of three threads. The ImageCallback variant posts results through a Handler bound to
 * the thread that built the loader, while the gallery variants call back on the pool thread. Each
 * write to the file cache first calls removeCache, which trims the oldest files when the cache
 * passes 50 MB or external storage has under 50 MB free. The gallery network path also reports
 * download progress and drops duplicate concurrent loads of one URL.
 */
package cn.com.alravan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import cn.com.alravan.GlobalVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncImageLoader {
	
	private static final int MB = 1024 * 1024;
	/**
	 * Minimum free external space, in whole MB as returned by freeSpaceOnSd; below it nothing is
	 * written to the file cache and removeCache starts evicting.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 50;
	/**
	 * Limit on the summed size of cache files in MB; removeCache compares against CACHE_SIZE * MB,
	 * which is 52,428,800 bytes.
	 */
	private static final int CACHE_SIZE = 50;
	// SoftReference是软引用，是为了更好的为了系统回收变量
	public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private Context context = null;
	
	// 创建大小为3的线程池，可以实现多个线程同时访问
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Created on the constructing thread, so posted callbacks run on that thread's Looper; the
	 * loader must be built on a thread that has one, such as the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * URLs with a network load in flight from the gallery loadDrawable; only key presence matters,
	 * the empty-string value is never read.
	 */
	Map<String, String> connectionUrl = Collections.synchronizedMap(new HashMap<String, String>());
	
	public AsyncImageLoader(Context pContext) {
		this.context = pContext;
	}

	// 先从内存，然后sd卡查找图片  匿名内部类调用外部参数加final
	public void loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		// A key can map to a SoftReference the garbage collector has cleared; then the code falls
		// through to the disk and network path below.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);

			Drawable cached = softReference.get();
			if (cached != null) {
				// mutate keeps this caller's density change from touching other users of the same
				// cached drawable; on a memory hit the callback runs synchronously on the caller's
				// thread.
				BitmapDrawable bd = (BitmapDrawable) cached.mutate();
				bd.setTargetDensity(context.getResources().getDisplayMetrics());
				callback.imageLoaded(bd);
				return;
			}
		}
		executorService.submit(new Runnable() {

			public void run() {
				try {
					final Drawable d = getJPGForSd(imageUrl);
					if (d != null) {
						// 将加载的图片放入缓冲器
						imageCache.put(imageUrl, new SoftReference<Drawable>(d));
						handler.post(new Runnable() {
							public void run() {
								BitmapDrawable bd = (BitmapDrawable)d;
								bd.setTargetDensity(context.getResources().getDisplayMetrics());
								callback.imageLoaded(bd);
							}
						});
					} 
					else {
						// When the global lock is set and the disk has no copy, no callback is
						// made at all.
						if (!GlobalVariable.bImgLoaderLock) //图片加载被锁定时不下载
						{
							// Throws RuntimeException on any download failure; the catch below
							// rethrows it, and because the task went through submit, the exception
							// is held in the discarded Future, so again no callback runs.
							final Drawable drawable = loadImageFromUrl(imageUrl);
							// A zero or negative intrinsic width means no sized image was decoded,
							// so nothing is cached or delivered.
							if (drawable != null && drawable.getIntrinsicWidth() > 0) {
								// 将加载的图片放入缓冲器
								imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
								
								// Written to disk before posting so that after the soft reference
								// is cleared, a later call still finds the image through
								// getJPGForSd.
								saveJPGToSd(drawable, imageUrl);
								handler.post(new Runnable() {
									public void run() {
										BitmapDrawable bd = (BitmapDrawable)drawable;
										bd.setTargetDensity(context.getResources().getDisplayMetrics());
										callback.imageLoaded(bd);
									}
								});
							}
						}
					}
				} 
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Fetches with no timeouts set here; the "image.png" argument only labels the drawable's
	 * source. Any failure, including a malformed URL, surfaces as RuntimeException, and the
	 * finally block still closes the stream.
	 */
	protected Drawable loadImageFromUrl(String imageUrl) {
		InputStream is = null;
		try {
			is = new URL(imageUrl).openStream();
			return Drawable.createFromStream(is,
					"image.png");
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 从sd卡缓存中获取图片
	public Drawable getJPGForSd(String url) {
		Drawable drawable = null;
		// The path is plain string concatenation, so imgCacheDir must end with a separator for the
		// file to land inside the directory.
		String dir = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
		if (Util.isFileExists(dir)) {
			try {
				// A decode exception counts as a miss, same as a missing file, so callers only
				// ever see null.
				drawable = Drawable.createFromPath(dir);
			} catch (Exception e) {
				drawable = null;
			}
		}

		return drawable;
	}
	
	// 保存图片到sd的cache路径
	private void saveJPGToSd(Drawable d, String url) {
		// 先判断sd卡状态
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			if (d != null) {
				// 如果空间足够
				if (FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {
					File dir = new File(GlobalVariable.imgCacheDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					// Eviction runs before the new file exists, so the image being saved is never
					// among the files deleted in this pass.
					removeCache(); //缓存过大时删除最旧的图片文件
					String filename = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
					File file = new File(filename);
					
					try {
						file.createNewFile();
						
						OutputStream outStream = new FileOutputStream(file);
						try {
						// The format follows the URL's last extension: "photo.PNG" saves as PNG,
						// while "a.jpg", "a.webp" or a URL with no dot (empty substring) save as
						// JPEG at quality 100. The pixels come from drawableToBitmap, so they are
						// density-scaled, not the downloaded bytes.
						if("png".equalsIgnoreCase((StringUtils.substringAfterLast(url, ".")).toLowerCase()))
						{	
							drawableToBitmap(d).compress(Bitmap.CompressFormat.PNG, 100, outStream);
						}
						else
						{
							drawableToBitmap(d).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						}
						
						outStream.flush();
						} finally {
							outStream.close();
						}
					}
					catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	// 将图片字节保存到sd卡
	public void saveBytesToSd(byte[] b, String url) {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Null or empty arrays are skipped, so a zero-byte download never creates an empty
			// cache file.
			if (b != null && b.length != 0)
				if (FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {
					File dir = new File(GlobalVariable.imgCacheDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					
					removeCache(); //缓存过大时删除最旧的图片文件
					
					String filename = GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url);
					
					File file = new File(filename);
					try {
						file.createNewFile();
						// Unlike saveJPGToSd, this writes the downloaded bytes unchanged, keeping
						// the server's encoding and size.
						FileOutputStream os = new FileOutputStream(file);
						try {
                            os.write(b);
						} finally {
                            os.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}
	
	// sd卡剩余空间
	private int freeSpaceOnSd() {
		int i;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			// Both factors are widened to double before multiplying so large block counts don't
			// overflow int: 10,000 blocks of 4,096 bytes is 40,960,000 bytes, divided by 1,048,576
			// gives 39.06, truncated to 39. Unmounted storage reports 0, which callers treat as
			// too little space.
			double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
					.getBlockSize())
					/ MB;
			i = (int) sdFreeMB;
		} else {
			i = 0;
		}

		return i;
	}

	public Bitmap drawableToBitmap(Drawable drawable) {
		// Output size is intrinsic size times display density: a 100×80 drawable at density 1.5
		// becomes a 150×120 ARGB_8888 bitmap. A drawable with no intrinsic size gives a
		// non-positive width, which createBitmap rejects.
		int w = (int) (drawable.getIntrinsicWidth() * context.getResources()
				.getDisplayMetrics().density);
		int h = (int) (drawable.getIntrinsicHeight() * context.getResources()
				.getDisplayMetrics().density);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Receives a BitmapDrawable already set to the display density; memory hits call back on the
	 * caller's thread, the rest on the loader's Handler thread.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * Setting a file's modified time to now moves it to the back of removeCache's eviction order.
	 */
	private void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * A null listing, such as when the directory doesn't exist, means there is nothing to evict.
	 */
	private void removeCache() {
		File dir = new File(GlobalVariable.imgCacheDir);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		
		long dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}
		
		if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// Deletes about 40 percent plus one of the files, oldest first: 10 files give
			// (int)(4.0 + 1) = 5 deletions, 3 files give (int)2.2 = 2, and a single file gives 1.
			int removeFactor = (int) ((0.4 * files.length) + 1);
			// 排序
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeFactor; i++) {
				files[i].delete();
			}
		}
	}

	private void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		long currentTime = System.currentTimeMillis();
		// 缓存3天过期
		if ((currentTime - file.lastModified()) > (3 * 24 * 60 * 60 * 1000)) {
			file.delete();
		}
	}
	
	/**
	 * Orders files by ascending modification time, so after sorting the oldest files are at the
	 * front of the array.
	 */
	class FileLastModifSort implements Comparator<File> {
		public int compare(File file1, File file2) {
			if(file1.lastModified() > file2.lastModified()) {
				return 1;
			}else if(file1.lastModified() == file2.lastModified()) {
				return 0;
			}else {
				return -1;
			}
		}
	}
	
	//读取图片的InputStream到byte[]用于写入SD
	private byte[] readStream(InputStream inStream) throws Exception {

        // Copies in 1,024-byte chunks until read returns -1, then closes both streams, so the
        // caller can't reuse inStream.
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1)
        {
        	outstream.write(buffer, 0, len);
        }
        outstream.close();
        inStream.close();
        return outstream.toByteArray();
	}
	
    private Bitmap Bytes2Bimap(byte[] b) {
        // An empty array yields null; non-empty bytes that aren't a decodable image also yield
        // null from decodeByteArray.
        if (b.length != 0) {
                return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        else {
                return null;
        }
    }
   
    private Drawable Bitmap2Drawable(Bitmap b){
    
         BitmapDrawable bd =  new BitmapDrawable(b);
         
         return (Drawable)bd;
    }   
    
    //从网络加载图片为Bitmap
    private Bitmap loadBitmapFromUrl(String imageUrl){
    	Bitmap bm = null;	
    	try {
    		
    		HttpGet httpRequest = new HttpGet(imageUrl);
            HttpParams httpParameters = new BasicHttpParams();
            
            // Allows 20 s to connect and 90 s between reads; any non-200 status or exception
            // leaves bm null.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            HttpConnectionParams.setSoTimeout(httpParameters, 90000);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters); 

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            
            FileUtil.saveLog("httpRet:" + httpResponse.getStatusLine().getStatusCode());
            if(httpResponse.getStatusLine().getStatusCode() == 200)
            {
            	HttpEntity httpEntity = httpResponse.getEntity();
        	    long size = httpEntity.getContentLength();
        	    InputStream iStrm = httpEntity.getContent();
        	    
        	    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        	    
        	    int len = -1;
        	    // Reads one byte per call and buffers the whole body in memory before decoding.
        	    while ((len = iStrm.read()) != -1) {
        	    	bytestream.write(len);      
        	    }
        	    byte[] bytec = bytestream.toByteArray();
        	    iStrm.close();
        	    bytestream.close();
        	   
        	    bm = BitmapFactory.decodeByteArray(bytec, 0, bytec.length);
            }

         }catch(Exception e){
        	 e.printStackTrace();
         }

    	return bm;
    }
    
	public void loadDrawable(final String imageUrl,
			final GalleryImageCallback callback, final GalleryImageProgressCallback progressedCallback) {
		
		// Unlike the other overload, this skips the memory cache and calls both callbacks on the
		// pool thread, so callers must move any UI work to the UI thread themselves.
		executorService.submit(new Runnable() {

			public void run() {
				try {
					final Drawable d = getJPGForSd(imageUrl);
					if (d != null) {
						callback.imageLoaded(d);
					} 
					else {
						// put returns null only for the first request of a URL; a second request
						// while that download is in flight returns with no callback.
						if(connectionUrl.put(imageUrl, "") == null) {
							FileUtil.saveLog("imgload网络加载");
							Drawable drawable = loadImageFromUrl(imageUrl, progressedCallback);
							
							// drawable is null when the status isn't 200 or the download fails,
							// and the callback receives that null.
							callback.imageLoaded(drawable);
							if(connectionUrl.containsKey(imageUrl)) {
								connectionUrl.remove(imageUrl);
							}
						}
					}
				} 
				catch(Throwable e) {
					throw new RuntimeException(e);
				}
			}
		});
		
	}
	
	protected Drawable loadImageFromUrl(String imageUrl, GalleryImageProgressCallback progressedCallback) {
		FileUtil.saveLog("loading img from url "); 
		BitmapDrawable bd = null;
		try {
			// With a context, the image goes through the disk cache; without one it is decoded
			// straight from the stream with no progress reports or caching.
			if (context != null) {
				try {
					
					HttpGet httpRequest = new HttpGet(imageUrl);
		            HttpParams httpParameters = new BasicHttpParams();
		            
		            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		            HttpConnectionParams.setSoTimeout(httpParameters, 90000);
		            
		            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters); 

		            HttpResponse httpResponse = httpClient.execute(httpRequest);
		            
		            FileUtil.saveLog("httpRet:" + httpResponse.getStatusLine().getStatusCode());
		            if(httpResponse.getStatusLine().getStatusCode() == 200)
		            {
		            	HttpEntity httpEntity = httpResponse.getEntity();
		        	    long size = httpEntity.getContentLength();
		        	    InputStream iStrm = httpEntity.getContent();
		        	    
		        	    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		        	    
		        	    int len = -1;
		        	    long hasRead = 0;
		        	    int temp = 0;
		        	    while ((len = iStrm.read()) != -1) {
		        	    	bytestream.write(len);   
		        	    	hasRead++;
		        	    	// Progress fires only when the whole-number percent changes: with size
		        	    	// 2,000, bytes 20, 40 and 60 report 1, 2 and 3, so about 100 calls at
		        	    	// most. An unknown length (0 or -1) reports nothing.
		        	    	if(size > 0 && temp != (int)((hasRead * 100)/size)) {
		        	    		temp = (int)((hasRead * 100)/size);
		        	    		progressedCallback.progressed((int)((hasRead * 100)/size));
		        	    	}
		        	    }
		        	    byte[] bytec = bytestream.toByteArray();
		        	    bytestream.close();
		        	    //保存到SD卡上
		                saveBytesToSd(bytec, imageUrl);
		                // Re-reading from disk gives a drawable decoded from the file path; if the
		                // save was skipped for space or unmounted storage, the bytes are decoded
		                // directly instead.
		                bd = (BitmapDrawable) getJPGForSd(imageUrl);
		                if (bd == null) {
		                	Bitmap bm = Bytes2Bimap(bytec);
		                	if (bm != null) {
		                		bd = (BitmapDrawable) Bitmap2Drawable(bm);
		                	}
		                }
		            }
				}catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
	  			} catch (Exception e) {
					e.printStackTrace();
	  			}
	  			
									
				return bd;								
				
			}
			else {
			 // Any openStream or decode failure here becomes the RuntimeException thrown by the
			 // outer catch.
			 return Drawable.createFromStream(new URL(imageUrl).openStream(),"image.png");
			}

		} 
		catch (Exception e) {
		    throw new RuntimeException(e);
		}
	}
    
	/**
	 * Disk-only lookup on the pool; a miss produces no callback.
	 */
	public void loadImageFromSdcache(final String url,
			final GalleryImageCallback callback) {
		executorService.submit(new Runnable() {

			public void run() {
				final Drawable d = getJPGForSd(url);
				if (d != null) {
					callback.imageLoaded(d);
				}
			}
		});
	}

	public interface GalleryImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
	
	public interface GalleryImageProgressCallback {
		public void progressed(int progress);
	}
}
