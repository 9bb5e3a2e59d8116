package com.fr.base.core;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Machine address check and list helpers.
 */
public class BaseCoreUtils {

	private BaseCoreUtils() {
	}

	/**
	 * Gives the address back, in the form "00-1A-2B-3C-4D-5E", when one of this machine's network
	 * interfaces has it (separators and case do not matter); otherwise "".
	 */
	public static String getMacAddress2(String address) {
		if (address == null) {
			return "";
		}
		String wanted = address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
		try {
			Enumeration en = NetworkInterface.getNetworkInterfaces();
			while (en != null && en.hasMoreElements()) {
				byte[] mac = ((NetworkInterface) en.nextElement()).getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mac.length; i++) {
					sb.append(i > 0 ? "-" : "").append(String.format("%02X", new Object[]{new Byte(mac[i])}));
				}
				if (sb.toString().replaceAll("-", "").equals(wanted)) {
					return sb.toString();
				}
			}
		} catch (SocketException e) {
			return "";
		}
		return "";
	}

	/**
	 * A new list of mapper's result for each element.
	 */
	public static List map(List list, Mapper mapper) {
		List result = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			result.add(mapper.map(i, list.get(i), list));
		}
		return result;
	}

	/**
	 * The elements' texts with the separator between them.
	 */
	public static String join(List list, String separator) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(i > 0 ? separator : "").append(list.get(i));
		}
		return sb.toString();
	}
}
