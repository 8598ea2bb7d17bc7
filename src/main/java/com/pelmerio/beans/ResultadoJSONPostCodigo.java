package com.pelmerio.beans;

/**
 * The "return" part of a POST reply: code 1 means done, message tells why not.
 */
public class ResultadoJSONPostCodigo {
	public int code;
	public String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
