/*
 * Maps the same three keys as ResultadoACartaJSON, but Entradas is a map from string key to
 * ContenidoAPI, so the JSON must hold the entries as an object.
 */
package com.pelmerio.beans;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ResultadoJSON {
    @SerializedName("Seccion")
	public Seccion Seccion;

    @SerializedName("Entradas")
	public HashMap<String, ContenidoAPI> Entradas;
	
    @SerializedName("Paginacion")
	public Paginacion Paginacion;
	
	
}
