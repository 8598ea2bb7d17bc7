/*
 * Plain holder of twelve public string fields with no logic of its own.
 */
package com.pelmerio.beans;

public class Metadatos {
	public String id;
	public String idseccion;
	public String label;
	public String fieldname;
	public String ext_type;
	public String length;
	public String decimals;
	public String orden;
	public String visible;
	public String visible_gestor_listado;
	public String idseccion_relacion;
	public String idcategoria_relacion;
}
