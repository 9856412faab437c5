/*
 * Packs a file and a generated device-info text file into one zip beside it, then sends that zip
 * as a multipart/form-data POST and reports whether the server answered "0". uploadFile calls
 * attachInfo first. attachInfo writes other_info.txt next to the source file, zips both files
 * through ZipHelper.CreateZipFiles under dstFileName, and deletes the text file. The form carries
 * a seconds timestamp and a CRC32 checker of that timestamp followed by KEY, then the zip bytes as
 * the "file" part. The zip is deleted after the request, whether it succeeded or an exception was
 * caught.
 */
package com.cmcm.style.christmas.utils;

import android.os.Build;

import com.cmcm.style.christmas.StyleApplication;
import com.drarivik.common.kinfoc.p;
import com.drarivik.common.util.FileUtils;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

public class UploadFile
{
	/**
	 * Used unchanged both in the Content-Type header and in every part delimiter of the body.
	 */
	public static final String BOUNDARY_DEFAULT = "CWJ_Backmaster";
	public static final String post_url = "http://samples.example/uploadsample";
	public static final String KEY = "<CHECKER_KEY>";
	/**
	 * Returns true only when the zip was built and the first response line, trimmed, is "0". Any
	 * exception during the request leaves the result false and is only printed.
	 */
	public static boolean uploadFile(String dstFileName,File srcFile)
	{
		boolean res=false;
		File fileToUpload = attachInfo(dstFileName,srcFile);
		if(fileToUpload != null && fileToUpload.isFile())
		{
			// Seconds, not milliseconds: 12345678901 ms becomes 12345678. This same value is both
			// sent as a field and hashed into checker.
			long timestamp = System.currentTimeMillis() / 1000;
			// Hashes the decimal timestamp with KEY appended; CRC32 gives an unsigned value from 0
			// to 2^32-1, held in a long.
			long checker = getCrc32(timestamp + KEY);

			String boundary = BOUNDARY_DEFAULT;

			HttpURLConnection conn = null;
			DataOutputStream os = null;
			FileInputStream is = null;
			try {
				byte[] buffer = new byte[1024];
				URL url = new URL(post_url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);// POST服务器种无缓存
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data;"
						+ " boundary=" + boundary);
				conn.setRequestProperty(
						"User-Agent",
						"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322;");
				// Opening the output stream starts the request, so every header must be set before
				// this line.
				os = new DataOutputStream(conn.getOutputStream());

				// The two plain fields come first, each opened by --boundary, followed by a blank
				// line and then its value.
				String values = "";
				values += String.format("--%s\r\n", boundary);
				values += String.format("Content-Disposition: form-data; name=\"%s\"",
						"timestamp");
				values += String.format("\r\n\r\n%s\r\n", String.valueOf(timestamp));
				values += String.format("--%s\r\n", boundary);
				values += String.format("Content-Disposition: form-data; name=\"%s\"",
						"checker");
				values += String.format("\r\n\r\n%s\r\n", String.valueOf(checker));
				os.writeBytes(values);
				os.flush();

				String strhead = "";
				// The file part announces the zip under dstFileName rather than its local path,
				// typed as raw octets.
				strhead += String.format("--%s\r\n", boundary);
				{
					strhead += String.format(
							"Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n",
							"file",dstFileName);
					strhead += String.format("Content-Type: %s\r\n",
							"application/octet-stream");
				}
				strhead += "\r\n";
				os.writeBytes(strhead);
				os.flush();

				is = new FileInputStream(fileToUpload);
				int len;
				// Copies in 1 KB chunks; a read returning 0 or -1 ends the loop.
				while ((len = is.read(buffer, 0, buffer.length)) > 0) {
					os.write(buffer, 0, len);
					os.flush();
				}
				is.close();

				String strend = "";
				strend += "\r\n";
				// The trailing "--" after the boundary marks the end of the multipart body.
				strend += String.format("--%s--\r\n\r\n", boundary);
				os.writeBytes(strend);
				os.flush();
				os.close();
				// Only the first response line is read; a null line (empty body) or any text other
				// than "0" counts as failure.
				DataInputStream info = new DataInputStream(conn.getInputStream());
				String buf = info.readLine();
				if (buf != null && buf.trim().equals("0")) {
					res = true;
				}
				else {
					res = false;
				}
				info.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(is);
				FileUtils.closeQuietly(os);
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Removes the temporary zip in both outcomes; the source file is left in place.
			fileToUpload.delete();
		}

		return res;
	}
	
	/**
	 * Returns the zip, or null when the input is null or missing, when writing the info file
	 * throws, or when zipping reports failure. The zip goes into the input's parent directory, so
	 * an older file of that name is deleted first. other_info.txt in that directory is replaced,
	 * then removed once zipping finishes or fails.
	 */
	private static File attachInfo(String dstFileName,File inputFile)
	{
		File zipFile = null;
		if (inputFile == null || !inputFile.exists()) {
			return null;
		}
		zipFile = new File(inputFile.getParent()+"/"+dstFileName);

		zipFile.delete(); //如果有这个文件，删掉，确保是最新内容

		File other_info_file = new File(inputFile.getParent()+"/other_info.txt");
		other_info_file.delete();
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(other_info_file));
			bw.write("appVerCode = " + String.valueOf(p.a(StyleApplication.getInstance())) + "\r\n");
			bw.write("channelCode = " + String.valueOf(p.l(StyleApplication.getInstance())) + "\r\n");
			bw.write("androidOsVer = " + Build.VERSION.RELEASE + "\r\n");
			bw.write("phoneModle = " + Build.MODEL + "\r\n");
			// The uuid and date lines have their own try, so a failure there drops only those
			// lines and the file is still closed and zipped.
			try {
				bw.write("uuid = " + p.e(StyleApplication.getInstance()) + "\r\n");
				bw.write("date = " + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "\r\n");
			} catch (Exception e) {
			}

			bw.close();

			// Entries take the files' own names, so the archive holds the source file and
			// other_info.txt side by side at its root.
			File[] listFileToZip = new File[2];
			listFileToZip[0] = inputFile;
			listFileToZip[1] = other_info_file;

			boolean bZipRet = ZipHelper.CreateZipFiles(listFileToZip, zipFile);

			other_info_file.delete();

			if (!bZipRet) {
				return null;
			}
		} catch (Exception e) {
			other_info_file.delete();
			return null;
		}

		return zipFile;
	}
	/**
	 * Encodes the string with the platform default charset before hashing.
	 */
	private static long getCrc32(String data){
		CRC32 crc = new CRC32();
		crc.update(data.getBytes());
		return crc.getValue();
	}
}
