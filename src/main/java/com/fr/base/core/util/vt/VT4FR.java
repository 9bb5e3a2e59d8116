package com.fr.base.core.util.vt;

/**
 * The value the registration property "vt4" is compared with.
 */
public class VT4FR {

	public static final int V_T_4_FR = 4;

	private VT4FR() {
	}
}
