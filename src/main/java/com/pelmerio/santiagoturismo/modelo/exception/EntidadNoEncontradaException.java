package com.pelmerio.santiagoturismo.modelo.exception;

/**
 * Utilizada cuando alguna entidad concreta no ha sido posible encontrarla
 *
 */
public class EntidadNoEncontradaException extends Exception {

	/**
	 * Checked exception, so any caller must catch or declare it.
	 */
	private static final long serialVersionUID = 1L;

}
