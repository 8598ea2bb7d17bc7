/*
 * Holds metadata strings for a content entry and converts its start and end date strings. The
 * yyyy-MM-dd strings are parsed into Dates, and the string getters reformat them as dd/MM/yyyy,
 * falling back to the stored values when that fails.
 */
package com.pelmerio.beans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Metadatodata{

	public String id;
	
	public String programa_tvg;
	public String arquivo_migracion;
	public String ruta_ios;
	public String hora_de_emision;
	public String concello;
	public String data_de_emision;
	
	public String data_de_emision_real;
	public String hora_de_emision_real;
	public String identrada;
	public String fecha_de_inicio;
	public String fecha_de_fin;
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat formatoEsp = new SimpleDateFormat ("dd/MM/yyyy");
	public Date fecha_de_inicio_date;
	public Date fecha_de_fin_date;
	public String lina_do_arquivo_migracion;
	public String temporada;
	
	
	/**
	 * Parses fecha_de_inicio; on ParseException it returns the fecha_de_inicio_date field instead,
	 * which may be null.
	 */
	public Date getFecha_de_inicio_date() {
		try{
			return formatter.parse(this.fecha_de_inicio);
		}catch(ParseException e){
			e.printStackTrace();
			return fecha_de_inicio_date;
		}
	}
	
	public Date getFecha_de_fin_date() {
		try{
			return formatter.parse(this.fecha_de_fin);
		}catch(ParseException e){
			e.printStackTrace();
			return fecha_de_fin_date;
		}
	}
	
	/**
	 * Strips any 00:00:00 time from the stored field, which changes it for later calls, then
	 * reformats it; parse ignores text after the date. Any exception returns the stored string.
	 */
	public String getFecha_de_inicio() {
		try{
			this.fecha_de_inicio = this.fecha_de_inicio.replaceAll("00:00:00", "");
			return formatoEsp.format(this.getFecha_de_inicio_date());
		}catch(Exception ex){
			return fecha_de_inicio;
		}
	}
	
	/**
	 * Works like getFecha_de_inicio, for the end date.
	 */
	public String getFecha_de_fin() {
		try{
			this.fecha_de_fin = this.fecha_de_fin.replaceAll("00:00:00", "");
			return formatoEsp.format(this.getFecha_de_fin_date());
		}catch(Exception ex){
			return fecha_de_fin;
		}
	}
}
