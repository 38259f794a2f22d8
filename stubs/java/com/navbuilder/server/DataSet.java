// Stand-in for the NavBuilder server (not the real library): its plain-text data set.
package com.navbuilder.server;

import com.navbuilder.pal.gps.Position;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of navbuilder/NAME.txt on the class path: one record a line, fields separated by '|',
 * the first line names the columns, lines starting with '#' and blank lines are skipped.
 */
public final class DataSet {

	private static final Map<String, List<Record>> sCache = new HashMap<String, List<Record>>();

	private DataSet() {
	}

	public static synchronized List<Record> records(String name) {
		List<Record> records = sCache.get(name);
		if (records == null) {
			records = new ArrayList<Record>();
			InputStream in = DataSet.class.getClassLoader().getResourceAsStream("navbuilder/" + name + ".txt");
			if (in == null) {
				throw new IllegalStateException("no data set " + name);
			}
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				Map<String, Integer> columns = null;
				for (String line; (line = reader.readLine()) != null;) {
					if (line.trim().isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] fields = line.split("\\|", -1);
					if (columns == null) {
						columns = new HashMap<String, Integer>();
						for (int i = 0; i < fields.length; i++) {
							columns.put(fields[i].trim(), i);
						}
					} else {
						records.add(new Record(columns, fields));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read data set " + name, e);
			}
			records = Collections.unmodifiableList(records);
			sCache.put(name, records);
		}
		return records;
	}

	/** One line of the data set; a record with "lat" and "lon" columns has a position. */
	public static final class Record implements Position {
		private final Map<String, Integer> mColumns;
		private final String[] mFields;

		Record(Map<String, Integer> columns, String[] fields) {
			mColumns = columns;
			mFields = fields;
		}

		/** @return the field of the column, trimmed; "" if the record has none */
		public String get(String column) {
			Integer i = mColumns.get(column);
			return i == null || i >= mFields.length ? "" : mFields[i].trim();
		}

		public double number(String column) {
			return Double.parseDouble(get(column));
		}

		/** @return the comma-separated values of the column */
		public List<String> list(String column) {
			List<String> values = new ArrayList<String>();
			for (String v : get(column).split(",")) {
				if (!v.trim().isEmpty()) {
					values.add(v.trim());
				}
			}
			return values;
		}

		/** @return true if the column contains the text, ignoring case; a null or empty text matches */
		public boolean contains(String column, String text) {
			return text == null || get(column).toLowerCase().contains(text.toLowerCase());
		}

		public double getLatitude() {
			return number("lat");
		}

		public double getLongitude() {
			return number("lon");
		}

	}

	/** @return the great-circle distance between the positions, in meters */
	public static double distance(Position a, Position b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
