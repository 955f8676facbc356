/*
 * Declares one callback that receives an int index.
 */
package com.rensaza.csdb.cqsq.utils;

public interface DeleteZxfbZbListener {
	void onDeleteZb(int index);
}
