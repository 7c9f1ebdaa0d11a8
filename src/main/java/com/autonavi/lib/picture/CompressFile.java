/*
 * Packs files and folders into zip archives, unpacks them, and converts single files and strings
 * to and from gzip. Each path-based method checks its input, derives a default target from the
 * source path when none is given, and then delegates to its File-based overload. zipFile relies on
 * getAllFiles to flatten a folder tree into the plain files it writes as entries. gzipString and
 * unGzipString form a pair: a string is only restored if it came from gzipString on a platform
 * with the same default charset.
 */
package com.autonavi.lib.picture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CompressFile{
	/**
	 * @param filePath 文件路径
	 * @param zipFilePath 压缩后文件路径
	 * @return 压缩是否成功，成功true，失败false
	 */
	public static boolean zipFile(String filePath,String zipFilePath){
		// A null or empty path fails at once, before anything on disk is touched.
		if(filePath==null||filePath.equals("")){
			return false;
		}
		File resFile=new File(filePath);
		if(resFile.exists()){
			// A caller-supplied target path is used unchanged; only a null one is derived from the
			// source.
			if(zipFilePath==null){
				if(resFile.isDirectory()){
					zipFilePath=resFile.getAbsolutePath()+".zip";
				}
				if(resFile.isFile()){
					String res=resFile.getAbsolutePath();
					// The cut falls at the first '.' anywhere in the absolute path, so
					// "/data/a.jpg" gives "/data/a.zip".
					int end=res.indexOf(".");
					res=res.substring(0, end);
					zipFilePath=res+".zip";
				}
			}
		}else{
			return false;
		}
		return zipFile(resFile, new File(zipFilePath));
	}
	
	/**
	 * @param resFile 需要压缩的文件（夹）
	 * @param zipFile 压缩后的文件
	 * @return 压缩是否成功，成功true，失败false
	 */
	public static boolean zipFile(File resFile, File zipFile) {
		if(resFile==null||!resFile.exists()){
			return false;
		}
		// dir is the prefix removed from each entry name, so entry names keep a leading separator;
		// for folder "/data/pics", file "/data/pics/x/b.png" becomes entry "/x/b.png".
		String dir=null;
		if(resFile.isDirectory()){
			dir=resFile.getAbsolutePath();
			if(zipFile==null){
				zipFile=new File(resFile.getAbsolutePath()+".zip");
			}
		}
		if(resFile.isFile()){
			// For a single file the parent is stripped, so "/data/a.jpg" is stored as the entry
			// "/a.jpg".
			dir=resFile.getParentFile().getAbsolutePath();
			if(zipFile==null){
				String res=resFile.getAbsolutePath();
				int end=res.indexOf(".");
				res=res.substring(0, end);
				zipFile=new File(res+".zip");
			}
		}
		ZipOutputStream zipout=null;
		try {
			// Missing parent folders and the archive file are created first; an existing archive
			// is truncated by the FileOutputStream below.
			if(!zipFile.exists()){
				zipFile.getParentFile().mkdirs();
				zipFile.createNewFile();
			}
			zipout=new ZipOutputStream(new FileOutputStream(zipFile));
			// Only plain files become entries, so empty folders are not kept in the archive.
			ArrayList<File> files=getAllFiles(resFile);
			for(int i=0;i<files.size();i++){
				if(files.get(i).isFile()){
					File resF=files.get(i);
					FileInputStream fin=new FileInputStream(resF);
					String resName=resF.getAbsolutePath();
					resName=resName.substring(dir.length());
					zipout.putNextEntry(new ZipEntry(resName));
					byte[] buffer=new byte[1024*10];
					int len=0;
					while((len=fin.read(buffer))!=-1){
						zipout.write(buffer, 0, len);
					}
					//当前文件写完，关闭条目
					zipout.closeEntry();
					fin.close();
				}
			}
			zipout.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			// A failed close also returns false, and that value replaces the true from a completed
			// write.
			if(zipout!=null){
				try {
					zipout.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 获取传入文件（夹）下的所有文件
	 * @param resFile 文件（夹）
	 * @return 传入文件（夹）下的所有文件
	 */
	public static ArrayList<File> getAllFiles(File resFile) {
		// The walk is depth-first, and files are listed in the order listFiles returns them.
		ArrayList<File> files=new ArrayList<File>();
		if(resFile.isFile()){
			files.add(resFile);
		}
		if(resFile.isDirectory()){
			File[] fs	= resFile.listFiles();
			for(int i=0;i<fs.length;i++){
				files.addAll(getAllFiles(fs[i]));
			}
		}
		return files;
	}

	/**
	 * @param zipFilePath 压缩文件路径
	 * @param unZipFilePath 解压后存储路径
	 * @return 解压是否成功，成功true，失败false
	 */
	public static boolean unZipFile(String zipFilePath,String unZipFilePath){
		if(zipFilePath==null||zipFilePath.equals("")){
			return false;
		}
		File resFile=new File(zipFilePath);
		if(resFile.exists()&&resFile.isFile()){
			// As in zipFile, the default folder is the path up to its first '.', so "/data/a.zip"
			// unpacks into "/data/a".
			if(unZipFilePath==null){
				unZipFilePath=zipFilePath.substring(0, zipFilePath.indexOf("."));
			}
		}else{
			return false;
		}
		return unZipFile(resFile, new File(unZipFilePath));
	}
	
	/**
	 * @param zipFile 解压文件
	 * @param unZipFolder 解压后存储文件夹
	 * @return 解压是否成功，成功true，失败false
	 */
	public static boolean unZipFile(File zipFile, File unZipFolder) {
		if(zipFile==null||!zipFile.exists()||zipFile.isDirectory()){
			return false;
		}
		if(unZipFolder==null){
			String un=zipFile.getAbsolutePath();
			un=un.substring(0, un.indexOf("."));
			unZipFolder=new File(un);
		}
		if(!unZipFolder.exists()){
			unZipFolder.mkdirs();
		}
		ZipInputStream zipin=null;
		try {
			zipin=new ZipInputStream(new FileInputStream(zipFile));
			// The trailing separator makes the prefix test exact: "/out/a" would otherwise also
			// match "/out/ab/x".
			String basePath=unZipFolder.getCanonicalPath();
			if(!basePath.endsWith(File.separator)){
				basePath=basePath+File.separator;
			}
			ZipEntry entry=null;
			while((entry=zipin.getNextEntry())!=null){
				File f=new File(unZipFolder.getAbsolutePath()+"/"+entry.getName());
				// An entry whose resolved path leaves the target folder aborts the whole run with
				// false, and files written before it remain.
				if(!f.getCanonicalPath().startsWith(basePath)){
					throw new IOException("Entry is outside of the target dir: "+entry.getName());
				}
				System.out.println("路径："+f.getAbsolutePath());
				if(entry.isDirectory()){
					f.mkdirs();
					continue;
				}
				// Parent folders are made here because a file entry can come before its folder
				// entry, or the archive may have no folder entry at all.
				if(!f.exists()){
					f.getParentFile().mkdirs();
					f.createNewFile();
				}
				FileOutputStream fo=new FileOutputStream(f);
				byte[] buffer=new byte[1024*10];
				int len=0;
				// read returns -1 at the end of the current entry, not at the end of the archive.
				while((len=zipin.read(buffer))!=-1){
					fo.write(buffer, 0, len);
				}
				//新建文件之后 写完 刷新到磁盘
				fo.flush();
				fo.close();
				//当前 文件 读完 关闭
				zipin.closeEntry();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(zipin!=null){
				try {
					zipin.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * @param resFile 需要压缩的文件
	 * @param gzipFile 压缩后文件
	 * @return 压缩是否成功，成功true，失败false
	 */
	public static boolean gzipFile(File resFile,File gzipFile){
		if(resFile==null||!resFile.exists()){
			return false;
		}
		if(gzipFile==null||!gzipFile.exists()){
			try {
				gzipFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		GZIPOutputStream gout=null;
		FileInputStream fin=null;
		try {
			fin=new FileInputStream(resFile);
			gout=new GZIPOutputStream(new FileOutputStream(gzipFile));
			byte[] buffer=new byte[1024*10];
			int len=0;
			while((len=fin.read(buffer))!=-1){
				gout.write(buffer, 0, len);
			}
			// finish writes the gzip trailer; without it the output could not be fully read back.
			gout.finish();
			gout.flush();
			gout.close();
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * @param gzipFile 需要解压的文件
	 * @param unGzipFile 解压后文件
	 * @return 解压是否成功，成功true，失败false
	 */
	public static boolean unGzipFile(File gzipFile,File unGzipFile){
		if(gzipFile==null||!gzipFile.exists()){
			return false;
		}
		if(unGzipFile==null){
			return false;
		}
		// Missing parent folders are created here; a failed createNewFile is only printed, and the
		// FileOutputStream below then reports the error.
		if(unGzipFile==null||!unGzipFile.exists()){
			if(unGzipFile.getParentFile()!=null&&!unGzipFile.getParentFile().exists()){
				unGzipFile.getParentFile().mkdirs();
			}
			try {
				unGzipFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fout=null;
		GZIPInputStream gin=null;		
		try {
			gin=new GZIPInputStream(new FileInputStream(gzipFile));
			fout=new FileOutputStream(unGzipFile);
			byte[] buffer=new byte[1024*10];
			int len=0;
			while((len=gin.read(buffer))!=-1){
				fout.write(buffer, 0, len);
			}
			fout.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			// Close errors are only printed and do not change a true result.
			if(fout!=null)
			{
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(gin!=null)
			{
				try {
					gin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return true;
	}
	
	
	
	//压缩结果按ISO-8859-1转为字符串，字节与字符一一对应，解压时可原样还原
	/**
	 * @param str 需要压缩的字符串
	 * @return 成功返回压缩后的字符串，失败返回null；传入为空时返回传入字符串
	 */
	public static String gzipString(String str){
		// A null or empty string comes back unchanged, so the round trip with unGzipString also
		// holds for these values.
		if(str==null||str.length()==0){
			return str;
		}
		ByteArrayOutputStream bout=new ByteArrayOutputStream();
		GZIPOutputStream gzip=null;
		String rs = null;
		try {
			gzip= new GZIPOutputStream(bout);
			// Bytes come from the platform default charset, and finish runs before bout is read so
			// the trailer is included.
			gzip.write(str.getBytes());
			gzip.flush();
			gzip.finish();
			// On IOException rs stays null, so the method returns null.
			rs=bout.toString("ISO-8859-1");
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(gzip!=null){
					gzip.close();
				}
				bout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rs;
	}
	
	/**
	 * @param str 需要解压的字符串（由gzipString压缩所得）
	 * @return 成功返回解压后的字符串，失败返回null；传入为空时返回传入字符串
	 */
	public static String unGzipString(String str){
		if(str==null||str.length()==0){
			return str;
		}
		ByteArrayOutputStream bout=new ByteArrayOutputStream();
		GZIPInputStream gin=null;
		String rs = null;
		try {
			// ISO-8859-1 maps each char back to the byte gzipString produced, and the result is
			// decoded with the default charset to mirror getBytes in gzipString.
			gin=new GZIPInputStream(new ByteArrayInputStream(str.getBytes("ISO-8859-1")));
			byte[] buffer = new byte[1024];
	        int offset = -1;
	        while ((offset = gin.read(buffer)) >= 0) {
	            bout.write(buffer, 0, offset);
	        }
	        rs=bout.toString();
	        bout.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				bout.close();
				if(gin!=null){
					gin.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return rs;
	}
	
	
}
