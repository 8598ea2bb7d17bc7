/*
 * Maps a response holding a return key, read into codigo, and a data key holding lists of
 * ContenidoAPI grouped under string keys; getters and setters expose both.
 */
package com.pelmerio.beans;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class ResultadoJSONPost {
    /**
     * return is a Java keyword and cannot name a field, so SerializedName maps it onto codigo.
     */
    @SerializedName("return")
	public ResultadoJSONPostCodigo codigo;
    
    @SerializedName("data")
	public HashMap<String, List<ContenidoAPI>> data;

	public ResultadoJSONPostCodigo getCodigo() {
		return codigo;
	}

	public void setCodigo(ResultadoJSONPostCodigo codigo) {
		this.codigo = codigo;
	}

	public HashMap<String, List<ContenidoAPI>> getData() {
		return data;
	}

	public void setData(HashMap<String, List<ContenidoAPI>> data) {
		this.data = data;
	}
	 
}
