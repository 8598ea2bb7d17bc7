package com.pelmerio.beans;

/**
 * The section a response belongs to, read from JSON key "Seccion".
 */
public class Seccion {
	public String id;
	public String titulo;
	public String seo_url;
}
