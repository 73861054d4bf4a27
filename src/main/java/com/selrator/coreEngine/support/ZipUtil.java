/*
 * Writes the whole contents of a folder, recursively, into a zip archive whose entry names are
 * relative to that folder. zipFolder opens the output and hands the folder to addFolderToZip,
 * which walks subfolders depth first and copies each file in 2 KB chunks. On any failure the
 * partial archive is deleted and false is returned.
 */
package com.selrator.coreEngine.support;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Static state shared by all callers and rewritten on every zipFolder call; zipFolder is
     * synchronized so that concurrent calls do not overwrite each other's values.
     */
    static String sourceFolder, zipFilePath;
	static int rootPrefixLength;

	public static synchronized boolean zipFolder(String folder, String zipfile){
		boolean success = false;
		sourceFolder = folder;
		zipFilePath = zipfile;
		// Adding one skips the separator: for "/data/logs" (10 chars) the prefix is 11, so
		// "/data/logs/sub/a.txt" becomes "sub/a.txt".
		rootPrefixLength = new File(folder).getPath().length() + 1;
		try(FileOutputStream dest = new FileOutputStream(zipFilePath);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))){
			addFolderToZip(sourceFolder,rootPrefixLength,out);
			out.close();
			success = true;
		}catch(Exception ex){
			new File(zipFilePath).delete();
			ex.printStackTrace();
			CoreLogger.logTagged("ZM","zipFolder","Exception : "+ex.getLocalizedMessage());
		}
		return success; 
	}

	public static void  addFolderToZip(String srcFolder,int rootPrefixLength, ZipOutputStream zip)
			throws IOException {
		FileInputStream fi = null;
		try {
			File folder = new File(srcFolder);
			// list() returns null when the path is not a readable directory; the loop then throws,
			// and the catch rethrows it as an IOException, so zipFolder deletes the output file.
			String[] fileNames = folder.list();
			byte[] buffer = new byte[2048];
			for (String name: fileNames)
			{
				File file = new File(folder, name);
				if (file.isDirectory()) {
					// Subfolders recurse with the same prefix length, so nested entries keep their
					// full relative path; an empty folder adds no entry.
					addFolderToZip(file.getPath(), rootPrefixLength, zip);
				} else {
                    fi=new FileInputStream(file);
					// Keeps the path below the zipped folder: zipping a gives a/b/c.txt as b/c.txt,
					// so files of the same name in different subfolders stay apart.
					ZipEntry entry = new ZipEntry(file.getPath().substring(rootPrefixLength));

					zip.putNextEntry(entry);
					int count;
					while ((count = fi.read(buffer)) != -1)
					{
						zip.write(buffer, 0, count);
					}
					zip.flush();
					zip.closeEntry();
					fi.close();

				}
			}
		}catch(Exception ex){
			CoreLogger.logTagged("ZM","createZip","Exception :"+ex.getLocalizedMessage());
			if(fi!=null){
				fi.close();
			}
			// Every failure is wrapped in an IOException so that zipFolder's catch removes the
			// half-written archive.
			throw new IOException(ex);
		}finally {
			if(fi!=null){
				try {
					fi.close();
				}catch(Exception e){
					CoreLogger.logTagged("ZM","createZip","Exception :"+e.getLocalizedMessage());
				}
			}
		}
	}
}
