package com.fr.base.core;

import java.util.List;

/**
 * Maps one element of a list, for BaseCoreUtils.map.
 */
public interface Mapper {

	public Object map(int index, Object obj, List list);
}
