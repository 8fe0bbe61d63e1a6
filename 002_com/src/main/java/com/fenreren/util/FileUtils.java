package com.fenreren.util;

import LANVETO.lang.annotation.Nullable;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	
	/**
	 * Read the content of the given file.
	 * @param filePath file path
	 * @return byte array (possibly empty), or null if an error occurred
	 */
	public static @Nullable byte[] readFileBytes(String filePath){
		DataInputStream dis = null;
		byte[] res = null;
		try {
			dis = new DataInputStream(new FileInputStream(filePath));
			// available() on this file stream is taken as the file size.
			res = new byte[dis.available()];
			// If the file shrinks during the read, the EOFException is ignored and the array is
			// returned with zeros past the bytes read.
			dis.readFully(res);
		}
		catch (EOFException eofe){
			//nothing
		}
		catch (IOException ioe) {
			// null only for open and read failures; an empty file gives an empty array.
			return null;
		}
		finally {
			if (dis != null){
				try {
					// Close failures are ignored, since the bytes are already read.
					dis.close();
				} catch (IOException e) {/*nothing*/}
			}
		}
		return res;
	}
	
	/**
	 * Resolve a file name with respect to a given path.
	 * @param aFilename a filename, which may be absolute, relative to the JVM working directory, or relative to the given parent filename
	 * @param parentFilename the path with respect to which <code>aFilename</code> is evaluated (can be null)
	 * @return absolute path, or null if <code>aFilename</code> could not be resolved
	 */
	public static @Nullable String resolveFile(String aFilename, @Nullable String parentFilename) {
		// An existing path, absolute or relative to the working directory, wins over the
		// parent-relative one.
		File f = new File(aFilename);
		if (f.exists())
			return f.getAbsolutePath();
		if (parentFilename == null)
			return null;
		File previous = new File(parentFilename);
		// A parent that is a file stands for its directory.
		if (previous.exists()) {
			// relative to previous filename
			if (!previous.isDirectory())
				previous = previous.getAbsoluteFile().getParentFile();
			// Returned without checking that the joined path exists.
			f = new File(previous.getAbsolutePath() + File.separator + aFilename);
			return f.getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * Write bytes to given file path.
	 * @param bytes file bytes
	 * @param filePath file to be overwritten
	 * @return true if writing succeeded, false otherwise
	 */
	public static boolean writeFileBytes(byte[] bytes, String filePath){
		return writeFileBytes(bytes, 0, bytes.length, filePath);
	}
	
	/**
	 * Write bytes to given file path.
	 * @param bytes file bytes
	 * @param offset byte array offset
	 * @param len number of bytes
	 * @param filePath file to be overwritten
	 * @return true if writing succeeded, false otherwise
	 */
	public static boolean writeFileBytes(byte[] bytes, int offset, int len, String filePath){
		FileOutputStream fos = null;
		try {
			// Truncates an existing file.
			fos = new FileOutputStream(filePath);
			fos.write(bytes, offset, len);
			// Closing inside the try makes a close failure return false. Clearing fos stops a
			// second close, so the close in finally runs only after a write failure.
			fos.close();
			fos = null;
		} catch (IOException ioe) { return false; }
		finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) { return false; }
		}
		return true;
	}
	
	/**
	 * Write bytes to given file path.
	 * @param bytessResource list of byte arrays
	 * @param filePath file to be overwritten
	 * @return true if writing succeeded, false otherwise
	 */
	public static boolean writeFileBytes(byte[][] bytessResource, String filePath){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			// Arrays are written whole and in order. A null element throws NullPointerException,
			// which is not caught; finally still closes the stream.
			for (byte[] res : bytessResource)
				fos.write(res, 0, res.length);
			fos.close();
			fos=null;
		} catch (IOException ioe) { return false; }
		finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) { return false; }
		}
		return true;
	}
	
	/**
	 * Read the full input stream and return the content as a byte array.
	 * @param in the input stream to read (will not be closed)
	 * @return the bytes from the given stream
	 * @throws IOException in case of I/O errors
	 */
	public static byte[] readAllBytes(InputStream in) throws IOException {
		int readBatchSize = 64*1024; // 64KB
		int l; // nb bytes read
		byte[] readBytes = new byte[readBatchSize];
		byte[] resultBytes = new byte[0];
		// read may return fewer than 64 KB, so only l bytes are appended; -1 ends the loop, and an
		// empty stream gives an empty array.
		while ((l=in.read(readBytes, 0, readBatchSize)) != -1){
			byte[] tmp1 = new byte[resultBytes.length+l];
			System.arraycopy(resultBytes, 0, tmp1, 0, resultBytes.length);
			System.arraycopy(readBytes, 0, tmp1, resultBytes.length, l);
			resultBytes = tmp1;
		}
		return resultBytes;
	}
}
