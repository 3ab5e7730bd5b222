/*
 * Saves bitmaps and byte buffers, copies and deletes files, counts and clears cached files by
 * name, decodes image files scaled down to the screen, and reads key/value text assets. Many
 * methods take a path relative to the external storage root and prepend
 * Environment.getExternalStorageDirectory(), so callers pass slash-led paths such as the *_PATH
 * constants. CACHE_PATH is used as an absolute path instead. Write methods create the target
 * directory and delete any existing file before writing. getFilePathDrawable decodes twice: a
 * bounds-only pass feeds computeSampleSize, which sizes the real decode against
 * DataModel.ScreenWidth * ScreenHeight.
 */
package com.taltevel.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Environment;

import com.taltevel.frame.manager.DataModel;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 保存图片到SD卡，从SD卡读取图片， 以及 删除SD卡文件，拷贝文件，删除文件等等
 */
public class FileUtils
{
	/**
	 * Each folder constant ends with '/' so a file name can be appended with plain string
	 * concatenation.
	 */
	public static final String APP_PATH = "/TianTian/";
	public static final String FRAME_PATH = APP_PATH + "Frame/";
	/**
	 * Absolute path, used without the external storage prefix by saveBitmapFile2, deleteCache and
	 * countFrame.
	 */
	public static final String CACHE_PATH = "/data/data/com.tiantian.jiayuanhutong/";
	public static final String EDIT_PATH = APP_PATH + "Edit/";
	public static final String GALARY_PATH = APP_PATH + "CameraRoll/";
	public static final String MUSIC_PATH = APP_PATH + "Music/";
	public static final String STICKER_PATH = APP_PATH + "Sticker/";
	public static final String GREETING_PATH = APP_PATH + "Greeting/";
	public static final String OTHER_PATH = APP_PATH + "Other/";

	/**
	 * Writes bmp as JPEG at quality 80 to storage root + path + filename; path must end with '/',
	 * e.g. FRAME_PATH and "a.jpg" give <root>/TianTian/Frame/a.jpg.
	 */
	public static void saveBitmapFile(Bitmap bmp, String path, String filename)
			throws IOException
	{
		String dir = Environment.getExternalStorageDirectory() + path;

		File dirFile = new File(dir);
		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}
		String fullFileName = dir + filename;
		File myFile = new File(fullFileName);
		if (myFile.exists())
		{
			myFile.delete();
		}
		// A file that cannot be opened is printed and then, like any other IOException from
		// writing, reaches the caller.
		try
		{
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myFile));
			try
			{
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);

				bos.flush();
			} finally
			{
				// Closing in finally releases the file even when compress or flush throws.
				bos.close();
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	// save the bitmap into the app's private cache directory
	public static void saveBitmapFile2(Bitmap bmp, String filename)
			throws IOException
	{
		// No external storage prefix here; filename is appended directly to CACHE_PATH.
		String dir = CACHE_PATH;

		File dirFile = new File(dir);
		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}
		String fullFileName = dir + filename;
		File myFile = new File(fullFileName);
		if (myFile.exists())
		{
			myFile.delete();
		}
		try
		{
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myFile));
			try
			{
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);

				bos.flush();
			} finally
			{
				bos.close();
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns 0 on success and -1 only when the file cannot be opened; errors from write or close
	 * are thrown to the caller.
	 */
	public static int saveFile(ByteArrayOutputStream out, String path,
			String filename) throws IOException
	{
		int iret = 0;
		String dir = Environment.getExternalStorageDirectory() + path;

		File dirFile = new File(dir);
		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}
		String fullFileName = dir + filename;
		File myFile = new File(fullFileName);
		if (myFile.exists())
		{
			myFile.delete();
		}
		try
		{
			FileOutputStream fos = new FileOutputStream(myFile);
			try
			{
				fos.write(out.toByteArray());
			} finally
			{
				fos.close();
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			iret = -1;
		}
		return iret;
	}

	/**
	 * 拷贝SD卡上的文件，目标文件已存在时先删除，目标目录不存在时创建。
	 * 
	 * @param src
	 * @param dst
	 * @return
	 * @throws IOException
	 */
	public static boolean copyFile(String src, String dst) throws IOException
	{
		// Both arguments are relative to the external storage root, like the other path helpers.
		src = Environment.getExternalStorageDirectory() + src;
		dst = Environment.getExternalStorageDirectory() + dst;
		boolean iret = false;
		File file = new File(src);
		if (file.exists())
		{
			File dstFile = new File(dst);
			if (dstFile.exists())
			{
				// When src and dst resolve to the same file it is kept, since deleting it would
				// destroy the source.
				if (!file.getAbsolutePath().equals(dstFile.getAbsolutePath()))
				{
					dstFile.delete();
				}
			}
			else
			{
				// Creates the parent directory from the text before the last '/' of the prefixed
				// destination path.
				int pos = dst.lastIndexOf('/');
				dstFile = new File(dst.substring(0, pos));
				if (!dstFile.exists())
				{
					dstFile.mkdirs();
				}
			}
			// Rebuilt because dstFile may now refer to the parent directory.
			dstFile = new File(dst);
			// Copying a file onto itself is skipped but still reported as success; false is
			// returned only when src does not exist, and copy errors are thrown.
			if (!file.getAbsolutePath().toString()
					.equals(dstFile.getAbsolutePath().toString()))
			{
				InputStream in = new FileInputStream(file);
				OutputStream out = null;
				try
				{
					out = new FileOutputStream(dstFile);

					byte[] buff = new byte[1024];
					int len = 0;

					while ((len = in.read(buff)) > 0)
					{
						out.write(buff, 0, len);
					}
				} finally
				{
					in.close();
					if (out != null)
					{
						out.close();
					}
				}
				iret = true;

			}
			else
				iret = true;
		}
		return iret;
	}

	/**
	 * Deletes the entries directly inside EDIT_PATH but keeps the directory; a non-empty
	 * subdirectory survives because File.delete does not remove it.
	 */
	public static void deleteEdit()
	{
		String dir = Environment.getExternalStorageDirectory() + EDIT_PATH;
		File dirFile = new File(dir);
		if (dirFile != null && dirFile.isDirectory() && dirFile.exists())
		{
			File[] files = dirFile.listFiles();
			for (File f : files)
			{
				f.delete();
			}
		}
	}

	/**
	 * Unlike deleteEdit, removes EDIT_PATH itself together with all nested content.
	 */
	public static void deleteEditDir()
	{

		String dir = Environment.getExternalStorageDirectory() + EDIT_PATH;
		File dirFile = new File(dir);
		if (dirFile.exists())
		{
			deleteRecursive(dirFile);
		}
	}

	/**
	 * Children go first because a directory can only be deleted once it is empty.
	 */
	public static void deleteRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	public static boolean isFileExist(String path)
	{
		String filePath = Environment.getExternalStorageDirectory() + path;
		File file = new File(filePath);
		return file.exists();
	}

	public static void deleteFile(String path)
	{
		String filePath = Environment.getExternalStorageDirectory() + path;
		File file = new File(filePath);
		if (file.exists())
		{
			file.delete();
		}
	}

	/**
	 * Other files in EDIT_PATH are kept; only names starting with "frame", "audio.amr" or "cache",
	 * or exactly "Snapshot.png", are removed.
	 */
	public static void deleteCameraCache()
	{
		String dir = Environment.getExternalStorageDirectory() + EDIT_PATH;
		File dirFile = new File(dir);
		if (dirFile.exists() && dirFile.isDirectory())
		{
			File[] files = dirFile.listFiles();
			for (File file : files)
			{
				if (file.getName().startsWith("frame")
						|| file.getName().equals("Snapshot.png")
						|| file.getName().startsWith("audio.amr")
						|| file.getName().startsWith("cache"))
				{
					file.delete();
				}
			}
		}
	}

	/**
	 * Uses the same "cache" prefix that countFrame counts, so after a full delete countFrame
	 * returns 0.
	 */
	public static void deleteCache()
	{
		String dir = CACHE_PATH;
		File dirFile = new File(dir);
		if (dirFile.exists() && dirFile.isDirectory())
		{
			File[] files = dirFile.listFiles();
			for (File file : files)
			{
				if (file.getName().startsWith("cache"))
				{
					file.delete();
				}
			}
		}
	}

	/**
	 * Returns 0 when CACHE_PATH does not exist.
	 */
	public static int countFrame()
	{
		int count = 0;
		String dir = CACHE_PATH;
		File dirFile = new File(dir);
		if (dirFile.exists() && dirFile.isDirectory())
		{
			File[] files = dirFile.listFiles();
			for (File file : files)
			{
				if (file.getName().startsWith("cache"))
				{
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Takes an absolute file path and returns null when decoding fails or throws an Exception.
	 */
	public static Bitmap getFilePathDrawable(String path)
	{
		Bitmap bitmap = null;
		try
		{
			Options opts = new Options();

			// Fills outWidth and outHeight without allocating pixels; computeSampleSize needs
			// them.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// -1 sets no minimum side. Example: a 3000x2000 image on a 1000x600 screen gives
			// ceil(sqrt(6000000/600000)) = 4, so inSampleSize is 4.
			opts.inSampleSize = computeSampleSize(opts, -1, DataModel.ScreenWidth
					* DataModel.ScreenHeight);
			opts.inJustDecodeBounds = false;

			try
			{
				bitmap = BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError err)
			{
				err.getStackTrace();
				// The retry takes a quarter of the pixels, not the full-size picture.
				opts.inSampleSize *= 2;
				bitmap = BitmapFactory.decodeFile(path, opts);
			}

		} catch (Exception e)
		{
		}
		return bitmap;
	}

	/**
	 * Sizes up to 8 round up to a power of two and larger ones up to a multiple of 8, e.g. 3
	 * becomes 4, 5 becomes 8 and 9 becomes 16.
	 */
	public static int computeSampleSize(Options options, int minSideLength,
			int maxNumOfPixels)
	{
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8)
		{
			roundedSize = 1;
			while (roundedSize < initialSize)
			{
				roundedSize <<= 1;
			}
		}
		else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor keeping the decoded pixel count within maxNumOfPixels;
	 * upperBound is the largest keeping both sides at least minSideLength, or 128 when there is no
	 * minimum.
	 */
	private static int computeInitialSampleSize(Options options,
			int minSideLength, int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1
				: (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength),
						Math.floor(h / minSideLength));

		if (upperBound < lowerBound)
		{
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With both limits -1 the bounds are 1 and 128, so no scaling is applied.
		if ((maxNumOfPixels == -1) && (minSideLength == -1))
		{
			return 1;
		}
		else if (minSideLength == -1)
		{
			return lowerBound;
		}
		else
		{
			return upperBound;
		}
	}

	public static byte[] getBytesFromFile(File file) throws IOException
	{
		InputStream is = new FileInputStream(file);
		// Get the size of the file
		long length = file.length();

		// The array is sized from the file length taken before reading.
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		try
		{
			// Stops once the array is full or the stream ends; ending early leaves offset short
			// and triggers the exception below.
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)
			{
				offset += numRead;
			}
		} finally
		{
			// Closed whether the read ends or throws.
			is.close();
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length)
		{
			throw new IOException("Could not completely read file "
					+ file.getName());
		}
		return bytes;
	}

	// read the whole input stream into a byte array
	public static byte[] getBytesFromIS(InputStream is) throws IOException
	{
		// Reads until read returns -1; the stream is left open, so the caller must close it.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int numBytesRead;
		byte[] packet = new byte[1024];
		while ((numBytesRead = is.read(packet)) != -1)
		{
			buffer.write(packet, 0, numBytesRead);
		}
		return buffer.toByteArray();
	}

	/**
	 * Reads a UTF-8 text asset into one Vector [key, value] per line, split at the first
	 * separator. Lines without the separator are skipped; null when the asset cannot be read.
	 */
	public static Vector read_File_TextContent(Context context, String fileName, String separator)
	{
		// A null stream means the asset could not be opened.
		InputStream in = AssetsUtil.getLocalFileStream(context, fileName);
		if (in == null)
		{
			return null;
		}
		Vector content = new Vector();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Splits at the first separator only, so "a=b=c" with "=" yields ["a", "b=c"].
				int pos = line.indexOf(separator);
				if (pos < 0)
				{
					continue;
				}
				Vector lineContent = new Vector();
				lineContent.addElement(line.substring(0, pos));
				lineContent.addElement(line.substring(pos + separator.length()));
				content.addElement(lineContent);
			}
			reader.close();
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return content;
	}
}
