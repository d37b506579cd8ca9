/*
 * Keeps DataAD records in an ArrayList behind the IDataList interface, casting the argument on add
 * and remove.
 */
package com.brilavik.common.network.data;

import java.util.ArrayList;

public class DataListAD implements IDataList {
	private ArrayList<DataAD> list = new ArrayList<DataAD>();

	@Override
	public IData get(int num) {
		return list.get(num);
	}

	@Override
	public int add(IData data) {
		// An argument that is not a DataAD throws ClassCastException. The return value is the new
		// size, so the first add returns 1.
		list.add((DataAD) data);

		return size();
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public void clear() {
		if (list != null) {
			list.clear();
			// The list is dropped, not just emptied, so get, add, size and remove throw
			// NullPointerException afterwards; toString still works.
			list = null;
		}
	}

	@Override
	public IData remove(int index) {
		return list.remove(index);
	}

	@Override
	public boolean remove(IData data) {
		return list.remove((DataAD) data);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DataListAD {\n");

		if (list != null) {
			for (int i = 0; i < size(); i++) {
				sb.append(get(i).toString());
			}
		}
		return sb.append("}\n").toString();
	}

}
