/*
 * Holds one reminder, made of a date kept as text and a book title, which
 * ConversorsJSON.recordatoriToJSON writes under the keys data and titol.
 */
package com.cyrodex.jersey;

public class Recordatori {
 private String data;
 private String titolLlibre;
	public Recordatori(String data, String titolLlibre) {
	this.data = data;
	this.titolLlibre = titolLlibre;
	}
	
	public String getData() 				{		return this.data;		}
	public String getTitolLlibre() 			{ 		return titolLlibre; 	}
	//Setters
	public void setData(String data) 		  	{		this.data = data;				 }
	public void setTitolLlibre(String titolLlibre) 	{		this.titolLlibre = titolLlibre;	 }
	
}
