package com.pelmerio.beans.usuarios;

import com.google.gson.annotations.SerializedName;
import com.pelmerio.beans.ResultadoJSONPostCodigo;

/**
 * The reply to a sign-up or log-in: "return" holds the code, "data" the user and its
 * authorization code.
 */
public class RespuestaProcesoUsuario {
	@SerializedName("return")
	public ResultadoJSONPostCodigo codigo;

	@SerializedName("data")
	public DatosUsuario data;

	public ResultadoJSONPostCodigo getReturn() {
		return codigo;
	}

	public DatosUsuario getData() {
		return data;
	}

	public static class DatosUsuario {
		public String usuario;
		public String autorizacion_codigo;

		public String getUsuario() {
			return usuario;
		}

		public String getAutorizacion_codigo() {
			return autorizacion_codigo;
		}
	}
}
