/*
 * Extracts the files of a zip archive into an output directory on an AsyncTask background thread
 * and reports the outcome to an optional OnZipListener. doInBackground checks the input and
 * creates the output directory, then doUnZip walks the entries and copies each through writeStream
 * into a ProgressOutputStream that publishes the running byte count. Failures are never thrown:
 * they are stored in errorMsg, and onPostExecute calls onError when it holds text and onFinished
 * otherwise.
 */
package com.dravolio.mujuren.job.thread;

import android.app.Activity;
import android.text.TextUtils;

import com.dravolio.mujuren.job.base.JobBaseTask;
import com.dravolio.mujuren.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * <p> Description: Zip解压缩Job</p>
 * 
 */
public class UnzipJob extends JobBaseTask<Void, Integer, Long> {

	private static final Logger log = Logger.getLogger(UnzipJob.class);
	
	private Activity mActivity;
	private File mFileInput;
	private File mFileOutput;
	private String mMessage;

	/** 是否覆盖原文件*/
	private boolean mReplace = true;
	/** 解压缩进度*/
	private int mProgress = 0;
	private OnZipListener onZipListener = null;
	/**
	 * Written by any failing step on the background thread; the only thing onPostExecute checks.
	 * Later entries that succeed do not clear it.
	 */
	private String errorMsg = null;
	
	public UnzipJob(Activity activity, String inputPath, String outputPath, String message, boolean replace) {
		mActivity = activity;
		mMessage = message;
		mReplace = replace;
		mFileInput = new File(inputPath);
		mFileOutput = new File(outputPath);
	}
	
	public OnZipListener getOnZipListener() {
		return onZipListener;
	}

	public void setOnZipListener(OnZipListener onZipListener) {
		this.onZipListener = onZipListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Long doInBackground(Void... params) {
		// A missing input or an output directory that cannot be created returns 0 with errorMsg
		// set, so the listener gets onError.
		if(null != mFileInput && mFileInput.exists()) {

			if (!mFileOutput.exists()) {
				if (!mFileOutput.mkdirs()) {
					errorMsg = "解压目标目录不正确 !";
					return 0L;
				}
			}
		} else {
			errorMsg = "待解压文件不存在 !";
			return 0L;
		}

		return doUnZip();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		if(null != onZipListener) {
			
			if(TextUtils.isEmpty(errorMsg)) {
				onZipListener.onFinished();
			} else {
				onZipListener.onError(errorMsg);
			}
		}
	}

	/**
	 * Returns the total bytes written across all extracted entries, or the count reached before an
	 * exception stopped the walk.
	 */
	private long doUnZip() {
		long decompressedSize = 0L;

		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(mFileInput);
			long originalSize = getOriginalSize(zipfile);
			// The first update carries two values, 0 and the total uncompressed size cast to int;
			// each later update carries one value, the running byte count.
			publishProgress(0, (int) originalSize);
			// The trailing separator makes the prefix test match only paths inside the directory;
			// without it an output of /a/out would also accept /a/out2/x.
			String outputRoot = mFileOutput.getCanonicalPath() + File.separator;
			for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				// zipEntry.isDirectory() 是否为目录:空的目录
				if (entry.isDirectory()) {
					continue;
				}

				File outputFile = new File(mFileOutput, entry.getName());
				/* 跳过指向目标目录之外的条目 */
				if (!outputFile.getCanonicalPath().startsWith(outputRoot)) {
					continue;
				}
				if (!outputFile.getParentFile().exists()) {
					outputFile.getParentFile().mkdirs();
				}
				/* 过滤已存在文件 */
				if(!mReplace && outputFile.exists()){
					// With mReplace false an existing file is kept and its bytes are not counted.
					continue;
				}

				// Closed in the finally block; writeStream also closes it through its
				// BufferedOutputStream wrapper.
				OutputStream out = new ProgressOutputStream(outputFile);
				try {
					decompressedSize += writeStream(zipfile.getInputStream(entry), out);
					if (log.isInfo()) {
						log.info("【文件已解压】" + outputFile.getPath());
					}
				} finally {
					out.close();
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
			// The message is kept for the listener, and the finally block still closes the
			// archive.
			errorMsg = e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return decompressedSize;
	}

	/**
	 * Adds each written count to mProgress, which is never reset, so the published value keeps
	 * growing across all entries; BufferedOutputStream hands it chunks of up to 8 KB.
	 */
	private final class ProgressOutputStream extends FileOutputStream {
		public ProgressOutputStream(File file) throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			super.write(buffer, offset, count);
			mProgress += count;
			publishProgress(mProgress);
		}
	}

	/**
	 * Entries with unknown size (getSize returns -1) are left out, so the total can be lower than
	 * the bytes actually written.
	 */
	private long getOriginalSize(ZipFile file) {
		Enumeration<?> entries = file.entries();
		long originalSize = 0L;
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			if (entry.getSize() >= 0) {
				originalSize += entry.getSize();
			}
		}
		return originalSize;
	}

	/**
	 * Copies through 8 KB buffers and returns the bytes copied. An IOException records errorMsg
	 * and returns the count reached so far, and both streams are closed either way.
	 */
	private int writeStream(InputStream in, OutputStream out) {
		byte[] buff = new byte[8 * 1024];
		BufferedInputStream bufIn = new BufferedInputStream(in, buff.length);
		BufferedOutputStream bufOut = new BufferedOutputStream(out, buff.length);
		int bytesCount = 0;

		try {
			for (;;) {
				final int bytes = bufIn.read(buff, 0, buff.length);
				if (bytes == -1) {
					break;
				}
				bufOut.write(buff, 0, bytes);
				bytesCount += bytes;
			}
			bufOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
		} finally {
			try {
				bufOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bufIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytesCount;
	}
	
	public interface OnZipListener {
		
		public void onFinished();
		public void onError(String error);
	}
}
