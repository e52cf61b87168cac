/*
 * Holds the seven fields of a book, which ConversorsJSON.llibreToJSON reads through the getters to
 * build its JSON. The publication date is kept as a String. Setters exist only for id, titol,
 * autor, dataPublicacio and imatge, so descripcio and tema can be set only through the
 * constructor.
 */
package com.cyrodex.jersey;

public class Llibre {
	private int id;
	private String titol;
	private String autor;
	private String dataPublicacio;
	private String imatge;
	private String descripcio;
	private String tema;

	
	/**
	 * The parameters come in the same order as the fields and are stored without any checks, so
	 * null strings are kept as null.
	 */
	public Llibre(int id, String titol, String autor,String dataPublicacio, String imatge, String descripcio, String tema){
		this.id = id;
		this.titol = titol;
		this.autor = autor;
		this.dataPublicacio=dataPublicacio;
		this.imatge=imatge;
		this.descripcio=descripcio;
		this.tema = tema;
	}
	

	//GETTERS	
	public int getId(){				return this.id;}	
	public String getTitol(){		return this.titol;}	
	public String getAutor(){		return this.autor;}
	public String getDataPublicacio(){	return this.dataPublicacio;}
	public String getImatge(){	return this.imatge;}
	public String getDescripcio() {return this.descripcio;}
	public String getTema(){return this.tema;}
	//SETTERS
	public void setId(int id){			this.id = id;}
	public void setTitol(String titol){	this.titol = titol;}
	public void setAutor(String autor){	this.autor = autor;}
	public void setDataPublicacio(String dataPublicacio){	this.dataPublicacio = dataPublicacio;}
	public void setImatge(String imatge){	this.imatge = imatge;}
	
	}
