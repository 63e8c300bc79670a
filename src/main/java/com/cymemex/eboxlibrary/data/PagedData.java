/*
 * Exposes a list of items together with a total size, for data that arrives in pages.
 */
package com.cymemex.eboxlibrary.data;

import java.util.List;

public interface PagedData<DATA> {
	List<DATA> getDatas();

	int getTotalSize();
}
