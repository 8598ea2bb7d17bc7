/*
 * Maps the JSON keys Seccion, Entradas and Paginacion, reading Entradas as a collection of
 * ContenidoAPI rather than as a keyed map.
 */
package com.pelmerio.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class ResultadoACartaJSON {
    @SerializedName("Seccion")
	public Seccion Seccion;

    @SerializedName("Entradas")
	public Collection<ContenidoAPI> Entradas;
	
    @SerializedName("Paginacion")
	public Paginacion Paginacion;
	
	
}
