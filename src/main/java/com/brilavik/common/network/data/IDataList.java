/*
 * Index-based container of IData items, with removal by position or by item.
 */
package com.brilavik.common.network.data;

/**
 * A list of parsed items; add returns the size after adding.
 */
public interface IDataList {
	IData get(int num);

	int add(IData data);

	int size();

	void clear();

	IData remove(int index);

	boolean remove(IData data);
}
