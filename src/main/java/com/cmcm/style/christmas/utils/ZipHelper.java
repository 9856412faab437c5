/*
 * Builds and unpacks zip archives with java.util.zip. CreateZipFiles writes a flat archive from a
 * list of files, zipFolder walks a directory recursively through zipFiles, and releaseZipToFile
 * extracts every entry under a target directory. Bytes are copied through 1 KB buffers on each
 * path. During extraction, any entry whose name contains a ".." segment aborts the run, and
 * getRealFileName creates parent directories before each file is opened for writing.
 */
package com.cmcm.style.christmas.utils;

import com.drarivik.common.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
	/**
	 * 压缩文件列表到压缩包
	 * @param listRawFiles 要压缩的文件，不存在的文件会被跳过
	 * @param outFile 输出的压缩包
	 * @return 成功返回 true，发生 IO 错误返回 false
	 */
	public static boolean CreateZipFiles(File[] listRawFiles, File outFile) {
		ZipOutputStream out = null;
		FileInputStream in = null;
		try 
		{
			byte[] buffer = new byte[1024];
			out = new ZipOutputStream(new FileOutputStream(
					outFile));
			// Entry names are bare file names. Two inputs with the same name in different folders
			// would therefore repeat an entry, which ZipOutputStream rejects with a ZipException;
			// that exception is an IOException, so false is returned.
			for (File f : listRawFiles) {
				if (f.exists()) {
					in = new FileInputStream(f);
					out.putNextEntry(new ZipEntry(f.getName()));
					int len;
					while ((len = in.read(buffer, 0, buffer.length)) > 0) {
						out.write(buffer, 0, len);
					}
					in.close();
				}
			}
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			FileUtils.closeQuietly(in);
			FileUtils.closeQuietly(out);
		}

		// Also true when every input was skipped, which leaves an empty archive.
		return true;
	}

	/**
	 * 压缩文件夹
	 * @param zipDirectory 要压缩的目录
	 * @param outFilename 输出的压缩包路径
	 * @throws IOException
	 */
	public static void zipFolder(String zipDirectory, String outFilename) throws IOException {

		// Null arguments return without creating the output file.
		if(zipDirectory == null || outFilename == null)
		{
			return;
		}

		ZipOutputStream zipOutputSteam = new ZipOutputStream(new FileOutputStream(outFilename));   

		try {
			File zipDir = new File(zipDirectory); 		
			// Splitting into parent path and directory name keeps the directory itself as the top
			// folder in the archive; for /a/b, entries are named b/...
			zipFiles(zipDir.getParent()+File.separator, zipDir.getName(), zipOutputSteam); 

			zipOutputSteam.flush(); 
			zipOutputSteam.close(); 
		} finally {
			FileUtils.closeQuietly(zipOutputSteam);
		}

	}
	/**
	 * Recurses with folderPath fixed and filePath growing, so each entry name is the path relative
	 * to folderPath. Files become entries. An empty directory becomes one entry ending in the
	 * separator, so it survives extraction. Non-empty directories add only their children.
	 */
	private static void zipFiles(String folderPath,String filePath,ZipOutputStream zipOutputSteam) throws IOException {   
		if(zipOutputSteam == null){
			return;
		} 
		File file = new File(folderPath+filePath);       	
		if(file.isFile()){   
			ZipEntry zipEntry =  new ZipEntry(filePath);   
			FileInputStream inputStream = new FileInputStream(file);   
			try {
				zipOutputSteam.putNextEntry(zipEntry);   

				int len;   
				byte[] buffer = new byte[1024];   

				while((len=inputStream.read(buffer)) != -1)   
				{   
					zipOutputSteam.write(buffer, 0, len);   
				}   
				inputStream.close();   
			} finally {
				FileUtils.closeQuietly(inputStream);
			}
		}   
		else{   
			String fileList[] = file.list();      
			if(fileList == null){
				// list() returns null when the path is not a listable directory, for example when
				// it does not exist.
				throw new IOException("Cannot list " + file);
			}

			//没有子文件和压缩   
			if(fileList.length <= 0){   

				ZipEntry zipEntry =  new ZipEntry(filePath+File.separator);   
				zipOutputSteam.putNextEntry(zipEntry);     
			}   
			//压缩文件夹   
			for(int i=0;i<fileList.length;i++){   
				zipFiles(folderPath, filePath+File.separator+fileList[i], zipOutputSteam);   
			}   
		}   
	}


	/**
	 * 释放zip文件
	 * @param zipPath 压缩包路径
	 * @param descDir 解压目标目录
	 * @throws IOException
	 */
	public static void releaseZipToFile(String zipPath,String descDir)throws IOException{
		ZipFile zipFile = new ZipFile(zipPath);
		InputStream in = null;
		OutputStream out = null;
		try {
			for(Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();){
				ZipEntry entry = entries.nextElement();
				// Aborts at the first entry with a ".." segment; entries already extracted stay on
				// disk.
				if(hasParentReference(entry.getName())){
					zipFile.close();
					throw new IOException("Invalid zip entry name: " + entry.getName());
				}
				File file = getRealFileName(descDir, entry.getName());
				if(entry.isDirectory()){
					file.mkdirs();
				}else{ 
					in = new BufferedInputStream(zipFile.getInputStream(entry));
					out = new BufferedOutputStream(new FileOutputStream(file));
					byte[] buffer = new byte[1024];
					int len;
					while((len = in.read(buffer)) != -1){
						out.write(buffer,0,len);
					}
					in.close();
					out.close();
				}
			}

			zipFile.close();
		} finally {
			FileUtils.closeQuietly(in);
			FileUtils.closeQuietly(out);
			FileUtils.closeQuietly(zipFile);
		}
	}


	private static boolean hasParentReference(String zipFileName){
		// Splits on both / and \ so the segment is caught with either separator: "a\..\b" returns
		// true, while names such as "..x" do not match.
		for(String part : zipFileName.split("[/\\\\]")){
			if("..".equals(part)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 给定相对路径，创建其父级目录并返回对应的文件
	 * @param base 根目录
	 * @param zipFileName 压缩包内的相对路径
	 * @return 对应的文件
	 */
	private static File getRealFileName(String base,String zipFileName){
		// Only / separates levels here, and every segment except the last is joined onto base as a
		// directory. For base /out and "x/y/z.txt" this creates /out/x/y and returns
		// /out/x/y/z.txt. For "x/", split drops the trailing empty string, giving /out/x.
		String[] dirs = zipFileName.split("/");
		File file = new File(base);
		if(dirs.length > 1){
			for(int i=0; i<dirs.length-1; i++){
				file = new File(file,dirs[i]);
			}
		}
		if(!file.exists()){
			file.mkdirs();
		}
		file = new File(file,dirs[dirs.length - 1]);
		return file;
	}

}
