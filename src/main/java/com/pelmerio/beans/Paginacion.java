/*
 * Holds two pagination counters, nentradas and npaginas, read from the Paginacion key of the
 * result beans, with plain getters and setters.
 */
package com.pelmerio.beans;

public class Paginacion {

	public int nentradas;
	public int npaginas;

	public int getNentradas() {
		return nentradas;
	}

	public void setNentradas(int nentradas) {
		this.nentradas = nentradas;
	}

	public int getNpaginas() {
		return npaginas;
	}

	public void setNpaginas(int npaginas) {
		this.npaginas = npaginas;
	}
	
	
}
