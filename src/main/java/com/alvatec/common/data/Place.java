package com.alvatec.common.data;

import com.alvatec.common.NBIObject;
import com.alvatec.location.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;

/**
 * A named place with its {@link MapLocation}.
 */
public class Place implements NBIObject, SerializeToBytes {

	private final com.navbuilder.nb.data.Place mPlace;
	private final MapLocation mLocation;

	public Place(com.navbuilder.nb.data.Place place) {
		mPlace = place;
		mLocation = place.getLocation() == null ? null : new MapLocation(place.getLocation());
	}

	public Place(String name, MapLocation location) {
		this(new com.navbuilder.nb.data.Place(name,
				(com.navbuilder.nb.data.MapLocation) location.getInternalObject()));
	}

	/**
	 * A place at a position fix; its latitude and longitude stay unknown where the fix has none.
	 */
	public Place(Location location) {
		this("", new MapLocation());
		if ((location.getValid() & Location.VALID_LATITUDE) != 0) {
			mLocation.setLatitude(location.getLatitude());
		}
		if ((location.getValid() & Location.VALID_LONGITUDE) != 0) {
			mLocation.setLongitude(location.getLongitude());
		}
	}

	/**
	 * Rebuilds a place from {@link #toByteArray()}.
	 *
	 * @throws IllegalArgumentException if the data is not such a place
	 */
	public Place(byte[] data) {
		this(read(data));
	}

	public Object getInternalObject() {
		return mPlace;
	}

	public String getName() {
		return mPlace.getName();
	}

	public MapLocation getLocation() {
		return mLocation;
	}

	/**
	 * @return the place as URL-safe ASCII bytes (base64url of its fields), which also fit in a map URL.
	 */
	public byte[] toByteArray() {
		com.navbuilder.nb.data.MapLocation l = mPlace.getLocation();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
			writeString(out, mPlace.getName());
			out.writeBoolean(l != null);
			if (l != null) {
				out.writeDouble(l.getLatitude());
				out.writeDouble(l.getLongitude());
				String[] fields = { l.getAreaName(), l.getAirport(), l.getAddress(), l.getStreet(), l.getCity(),
						l.getState(), l.getPostalCode(), l.getCountry() };
				for (String field : fields) {
					writeString(out, field);
				}
			}
		} catch (IOException e) {
			return null;
		}
		return Base64.getUrlEncoder().withoutPadding().encode(baos.toByteArray());
	}

	private static com.navbuilder.nb.data.Place read(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getUrlDecoder().decode(data)));
			String name = readString(in);
			com.navbuilder.nb.data.MapLocation l = null;
			if (in.readBoolean()) {
				l = new com.navbuilder.nb.data.MapLocation();
				l.setLatitude(in.readDouble());
				l.setLongitude(in.readDouble());
				l.setAreaName(readString(in));
				l.setAirport(readString(in));
				l.setAddress(readString(in));
				l.setStreet(readString(in));
				l.setCity(readString(in));
				l.setState(readString(in));
				l.setPostalCode(readString(in));
				l.setCountry(readString(in));
			}
			return new com.navbuilder.nb.data.Place(name, l);
		} catch (IOException | RuntimeException e) {
			throw new IllegalArgumentException("not a place", e);
		}
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null) {
			out.writeUTF(s);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	/**
	 * @return text encoded for a URL parameter (no '&', '=' or spaces); {@link #makeUnicodeString} reverses it.
	 */
	public static String makeSafeString(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the text that {@link #makeSafeString} encoded
	 */
	public static String makeUnicodeString(String safeText) {
		try {
			return URLDecoder.decode(safeText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return text encoded for a parameter of an App2App navigation URL
	 */
	public static String makeStringForApp2App(String text) {
		return makeSafeString(text);
	}
}
