// Stand-in server part: builds magazine files from page files it holds.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MagazineFiles {

	/** A magazine folder holding a file of this name is of the old type (X1). */
	public static final String OLD_MARKER = "X1";

	private static final int TYPE_VMAG = 1000;
	private static final int TYPE_ARTICLE = 1001;
	private static final int TYPE_SHARE = 1003;

	private MagazineFiles() {
	}

	/**
	 * vx2: "meta.xml" (2005), the folder "share" as a share container (1003) whose ids are paths below it, and every
	 * other folder as an article container (1001) whose ids are "<folder>/<path>". Old type (X1 marker): one flat
	 * container of every file, ids being their paths, each object zlib-compressed.
	 */
	public static byte[] vmag(File magazineDir) throws IOException {
		List<Entry> entries = new ArrayList<Entry>();
		if (new File(magazineDir, OLD_MARKER).isFile()) {
			for (String path : files(magazineDir, "")) {
				if (!path.equals(OLD_MARKER)) {
					entries.add(new Entry(path, type(path), deflate(Files.readAllBytes(new File(magazineDir, path).toPath()))));
				}
			}
			return container(TYPE_VMAG, entries);
		}
		String[] names = magazineDir.list();
		Arrays.sort(names);
		for (String name : names) {
			File f = new File(magazineDir, name);
			if (name.equals("meta.xml")) {
				entries.add(new Entry(name, 2005, Files.readAllBytes(f.toPath())));
			} else if (f.isDirectory()) {
				String prefix = name.equals("share") ? "" : name + "/";
				List<Entry> inner = new ArrayList<Entry>();
				for (String path : files(f, "")) {
					inner.add(new Entry(prefix + path, type(path), Files.readAllBytes(new File(f, path).toPath())));
				}
				int type = name.equals("share") ? TYPE_SHARE : TYPE_ARTICLE;
				entries.add(new Entry(name, type, container(type, inner)));
			}
		}
		return container(TYPE_VMAG, entries);
	}

	/** The cool (XK) magazine: every file of the folder as a zip entry named by its path, no folder entries. */
	public static byte[] zip(File dir) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(bytes);
			for (String path : files(dir, "")) {
				out.putNextEntry(new ZipEntry(path));
				out.write(Files.readAllBytes(new File(dir, path).toPath()));
				out.closeEntry();
			}
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Header: type (short), size (int), crc (8 ASCII hex digits of the CRC-32 of what follows the header), index length
	 * (int); index: count (short), then per object id length (int), id (UTF-8), type (short), offset from the
	 * container's start (int), length (int); then the objects. Numbers are big-endian.
	 */
	private static byte[] container(int type, List<Entry> entries) throws IOException {
		int indexLen = 2;
		for (Entry e : entries) {
			indexLen += 14 + e.id.getBytes("UTF-8").length;
		}
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(rest);
		out.writeShort(entries.size());
		int offset = 18 + indexLen;
		for (Entry e : entries) {
			byte[] id = e.id.getBytes("UTF-8");
			out.writeInt(id.length);
			out.write(id);
			out.writeShort(e.type);
			out.writeInt(offset);
			out.writeInt(e.data.length);
			offset += e.data.length;
		}
		for (Entry e : entries) {
			out.write(e.data);
		}
		CRC32 crc = new CRC32();
		crc.update(rest.toByteArray());
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		DataOutputStream head = new DataOutputStream(all);
		head.writeShort(type);
		head.writeInt(18 + rest.size());
		head.write(String.format("%08x", crc.getValue()).getBytes("US-ASCII"));
		head.writeInt(indexLen);
		rest.writeTo(all);
		return all.toByteArray();
	}

	private static int type(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		int i = Arrays.asList("png", "jpg", "jpeg", "xml", "html", "htm", "css", "js").indexOf(ext);
		return i < 0 ? 0 : new int[] { 2000, 2001, 2001, 2005, 2006, 2006, 2011, 2012 }[i];
	}

	private static byte[] deflate(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(bytes);
		out.write(data);
		out.close();
		return bytes.toByteArray();
	}

	/** Paths of the files below dir, "/"-separated and sorted. */
	private static List<String> files(File dir, String prefix) {
		List<String> paths = new ArrayList<String>();
		String[] names = dir.list();
		Arrays.sort(names);
		for (String name : names) {
			File f = new File(dir, name);
			if (f.isDirectory()) {
				paths.addAll(files(f, prefix + name + "/"));
			} else {
				paths.add(prefix + name);
			}
		}
		return paths;
	}

	private static final class Entry {
		final String id;
		final int type;
		final byte[] data;

		Entry(String id, int type, byte[] data) {
			this.id = id;
			this.type = type;
			this.data = data;
		}
	}
}
