/*
 * Callback that receives the int position of a clicked item.
 */
package com.rensaza.csdb.cqsq.utils;

/**
 * zxfb接口
 */
public interface OnZxfbItemClickListener {
	void onZxfbItemClick(int position);
}
