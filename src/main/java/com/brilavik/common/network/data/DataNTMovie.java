/*
 * Holds the video ads parsed by RequestMovie; unlike the other replies it carries no result codes,
 * and its ads are read back only by index.
 */
package com.brilavik.common.network.data;

import java.util.ArrayList;

/**
 * Video response: the video ads in server order.
 */
public class DataNTMovie {
	private ArrayList<DataMovieAD> ads = new ArrayList<DataMovieAD>();

	public int adListSize() {
		return ads.size();
	}

	public DataMovieAD getAd(int index) {
		return ads.get(index);
	}

	public void addAd(DataMovieAD ad) {
		ads.add(ad);
	}
}
