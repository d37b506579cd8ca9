/*
 * Carries a parsed interstitial reply; RequestInter appends each ad to the list getListInterAD
 * returns, which is the held field, not a copy.
 */
package com.brilavik.common.network.data;

import java.util.ArrayList;

/**
 * Interstitial response: the result codes and the interstitial ads in server order.
 */
public class DataNTInterstitial extends DataNTResult {
	private ArrayList<DataInterAD> listInterAD = new ArrayList<DataInterAD>();

	public ArrayList<DataInterAD> getListInterAD() {
		return listInterAD;
	}
}
