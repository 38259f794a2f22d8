/*
 * Holds a loyalty card's name and number and round-trips them through bytes. toByteArray writes
 * both strings with writeUTF, and the byte[] constructor reads them back in the same order, name
 * first.
 */
package com.alvatec.coupons.data.internal;

import com.alvatec.common.data.SerializeToBytes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LoyaltyProgramCard implements SerializeToBytes {
	private String mName;
	private String mNumber;

	/**
	 * Both values are required because writeUTF cannot encode null.
	 */
	public LoyaltyProgramCard(String name, String number)
			throws IllegalArgumentException {

		if (name == null) {
			throw new IllegalArgumentException("name cannot be null!");
		}

		if (number == null) {
			throw new IllegalArgumentException("number cannot be null");
		}

		mName = name;
		mNumber = number;
	}

	/**
	 * Reads the fields in write order. Truncated data makes readUTF throw EOFException. The
	 * streams are closed in finally, and errors from closing them are ignored.
	 */
	public LoyaltyProgramCard(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			mName = dis.readUTF();
			mNumber = dis.readUTF();
		} finally {
			if (dis != null) {
				try {
					dis.close();
					dis = null;
				} catch (IOException e) {
				}
			}
			if (bais != null) {
				try {
					bais.close();
					bais = null;
				} catch (IOException e) {
				}
			}
		}
	}

	public String getName() {
		return mName;
	}

	public String getNumber() {
		return mNumber;
	}

	/**
	 * Each string is written with a two-byte length prefix. An encoded string longer than 65535
	 * bytes raises UTFDataFormatException, in which case the stack trace is printed and null is
	 * returned.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] rtn = null;

		try {
			dos.writeUTF(mName);
			dos.writeUTF(mNumber);

			rtn = baos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
					dos = null;
				} catch (IOException e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
					baos = null;
				} catch (IOException e) {
				}
			}
		}
		return rtn;
	}
}
