package com.fr.web.privilege.core;

import com.fr.report.CellElement;

import javax.servlet.http.HttpServletRequest;

/**
 * What a user may do with a form cell: [0] edit, [1] append, [2] delete. The program has no
 * privilege settings, so every form cell allows all three.
 */
public class PrivilegeUtils {

	private PrivilegeUtils() {
	}

	public static boolean[] formCellPrivileges(HttpServletRequest req, CellElement ce) {
		return new boolean[]{true, true, true};
	}
}
