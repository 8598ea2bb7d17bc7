/*
 * Plain holder of ten public string fields for a category, kept by ContenidoAPI in its Categorias
 * map.
 */
package com.pelmerio.beans;

public class Categoria {

	public String id;
	public String idseccion;
	public String titulo;
	public String contenido;
	public String imagen;
	public String orden;
	public String seo_url;
	public String seleccionable_combo;
	public String created;
	public String modified;
	
}
