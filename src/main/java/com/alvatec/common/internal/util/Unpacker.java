package com.alvatec.common.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import com.alvatec.common.internal.NBIContextImpl;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a resource pack (a zip on the class path, e.g. respak.zip): PNG images drawn for a
 * medium-density screen, string tables {@code <string name="id">text</string>} and sound clips.
 */
public class Unpacker {

	private static final String TAG = "Unpacker";
	private static final String IMAGE_EXTENSION = ".png";

	private final Context mContext;
	private final String mPack;

	public Unpacker(Context context, String pack) {
		mContext = context;
		mPack = pack;
	}

	/** @return the image scaled to the screen density, or null if the pack has none of that name */
	public Bitmap getImage(String name) {
		return decode(read(mPack, name).get(name), true);
	}

	/** @return the image at its own size (navigation images come in sizes per density) */
	public Bitmap getNavImage(String name) {
		return decode(read(mPack, name).get(name), false);
	}

	/** @return the clip's bytes, or null if the pack has none of that name */
	public byte[] getNavVoice(String name, NBIContextImpl.ResSource source) {
		return read(source.mFile, name).get(name);
	}

	/** Puts every image of the pack into the table under its lower-case name. */
	public void populate(Hashtable<String, Bitmap> images) {
		for (Map.Entry<String, byte[]> e : read(mPack, null).entrySet()) {
			if (e.getKey().toLowerCase().endsWith(IMAGE_EXTENSION)) {
				images.put(e.getKey().toLowerCase(), decode(e.getValue(), true));
			}
		}
	}

	/** Puts the strings of the pack's string table file into the table, by id. */
	public void fetchStringResources(String file, Hashtable<String, String> strings) {
		byte[] xml = read(mPack, file).get(file);
		if (xml == null) {
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(xml), "UTF-8");
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
					String id = parser.getAttributeValue(null, "name");
					strings.put(id, parser.nextText());
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "bad string table " + file, e);
		}
	}

	private Bitmap decode(byte[] data, boolean scaled) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (scaled) {
			opts.inDensity = DisplayMetrics.DENSITY_MEDIUM;
			opts.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/** @return the entries of the pack named name, or all of them when name is null */
	private static Map<String, byte[]> read(String pack, String name) {
		Map<String, byte[]> out = new HashMap<String, byte[]>();
		InputStream in = Unpacker.class.getClassLoader().getResourceAsStream(pack);
		if (in == null) {
			Log.w(TAG, "no resource pack " + pack);
			return out;
		}
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				if (!e.isDirectory() && (name == null || name.equals(e.getName()))) {
					out.put(e.getName(), zip.readAllBytes());
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + pack, e);
		}
		return out;
	}
}
