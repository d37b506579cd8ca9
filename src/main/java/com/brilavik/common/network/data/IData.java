/*
 * Contract for one parsed item that can reset its own contents.
 */
package com.brilavik.common.network.data;

/**
 * One parsed item of a response.
 */
public interface IData {
	void clear();
}
