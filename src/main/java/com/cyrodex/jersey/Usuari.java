/*
 * Holds a user id and user name, the two values ConversorsJSON.usuariToJSON writes.
 */
package com.cyrodex.jersey;

public class Usuari {
	private int id;
	private String nomUsuari;
	
	/**
	 * The defaults mark a user with no data: id -1 and an empty name rather than null.
	 */
	public Usuari(){
		id=-1;
		nomUsuari="";
	}
	public Usuari(int id, String nomUsuari){
		
		this.id=id;
		this.nomUsuari = nomUsuari;
	}

	public int getId(){			return this.id;}
	public String getNomUsuari(){		return this.nomUsuari;}

	public void setId(int id){			this.id = id;}
	public void setNomUsuari(String nom){		this.nomUsuari = nom;}
}
