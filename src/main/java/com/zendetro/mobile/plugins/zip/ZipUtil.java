/*
 * Packs files and folders into a zip archive and unpacks an archive into a folder, both through
 * the shared copy loop. zipFiles walks each given item through the recursive zipFile, which builds
 * entry names from the path below that item. upZipFile maps each entry name back onto a path below
 * the target folder. Streams and the archive are closed in finally blocks, so an IOException still
 * releases them before it propagates.
 */
package com.zendetro.mobile.plugins.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Packs files and folders into a zip file and unpacks a zip file into a folder.
 */
public class ZipUtil {

	private static final int BUFF_SIZE = 1024 * 64;

	/**
	 * Packs each file, and each folder with its contents, under its own name.
	 */
	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
		ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File resFile : resFileList) {
				// The empty prefix puts each listed item at the archive root, so two listed items
				// with the same name give the same entry name, which ZipOutputStream rejects with
				// a ZipException.
				zipFile(resFile, zipout, "");
			}
		} finally {
			zipout.close();
		}
	}

	/**
	 * Unpacks every entry of zipFile below folderPath, creating the folders it needs.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File desDir = new File(folderPath);
		desDir.mkdirs();
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File desFile = new File(desDir, entry.getName());
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				// The parent folder is created first because a file entry may come without its
				// folder entry, or before it.
				desFile.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(desFile);
				try {
					copy(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) throws IOException {
		String name = rootpath + resFile.getName();
		if (resFile.isDirectory()) {
			// A trailing slash marks a directory entry, so even an empty folder is kept. For
			// example, folder "a" holding "b.txt" gives the entries "a/" and then "a/b.txt".
			zipout.putNextEntry(new ZipEntry(name + "/"));
			zipout.closeEntry();
			File[] fileList = resFile.listFiles();
			// listFiles returns null when the folder cannot be listed; then only the folder's own
			// entry is written.
			if (fileList != null) {
				for (File file : fileList) {
					zipFile(file, zipout, name + "/");
				}
			}
		} else {
			InputStream in = new FileInputStream(resFile);
			try {
				zipout.putNextEntry(new ZipEntry(name));
				copy(in, zipout);
				zipout.closeEntry();
			} finally {
				in.close();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFF_SIZE];
		int realLength;
		// Each read returns up to BUFF_SIZE bytes, or -1 at the end of the stream, and only the
		// bytes actually read are written.
		while ((realLength = in.read(buffer)) != -1) {
			out.write(buffer, 0, realLength);
		}
	}
}
