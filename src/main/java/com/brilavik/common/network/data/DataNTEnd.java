/*
 * Carries a parsed ending reply; RequestEnd appends each ad to the list getListEndAD returns,
 * which is the held field, not a copy.
 */
package com.brilavik.common.network.data;

import java.util.ArrayList;

/**
 * Ending response: the result codes and the ending ads in server order.
 */
public class DataNTEnd extends DataNTResult {
	private ArrayList<DataIEndAD> listEndAD = new ArrayList<DataIEndAD>();

	public ArrayList<DataIEndAD> getListEndAD() {
		return listEndAD;
	}
}
