/*
 * Holds two link strings, url and video_url, the Extra part of ContenidoAPI.
 */
package com.pelmerio.beans;

public class Extra {
	public String url;
	public String video_url;
}
