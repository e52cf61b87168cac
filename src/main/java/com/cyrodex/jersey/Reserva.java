package com.cyrodex.jersey;

/**
 * Holds one booking of a book, which ConversorsJSON.reservaToJSON turns into JSON. It keeps the
 * book id and title, the pickup and return dates as strings, a reminder flag, an image value and
 * the number of extensions. Every field has a getter and a setter.
 */
public class Reserva {
     private int idLlibre;
	 private String titolLlibre;
	 private String dataRecollida;
	 private String dataTornada;
	 /**
	  * This is a boxed Boolean, so it can be null, and it is then passed to JSON as null.
	  */
	 private Boolean recordatori;
	 private String imatge;
	 private int numAmpliacions;
	
	/**
	 * The parameter order differs from the field order: the reminder flag comes second, and
	 * dataTornada comes before dataRecollida. For example, new Reserva(5, true, "B", "A", "T",
	 * "img", 0) sets dataTornada to "B" and dataRecollida to "A", so callers must follow this
	 * order.
	 */
	public Reserva(int idLlibre, Boolean recordatori, String dataTornada, String dataRecollida, String titolLlibre, String imatge, int numAmpliacions){
		
		this.idLlibre = idLlibre;
		this.titolLlibre = titolLlibre;
		this.dataRecollida=dataRecollida;
		this.dataTornada=dataTornada;
		this.recordatori=recordatori;
		this.imatge=imatge;
		this.numAmpliacions=numAmpliacions;
		
	}
	
	public int getIdLlibre() 			{	return idLlibre;	}
	public String getTitolLlibre() 	{	return titolLlibre;	}
	public String getDataRecollida(){	return dataRecollida;}
	public String getDataTornada() 	{	return dataTornada;	}
	public Boolean getRecordatori() {	return recordatori;}
	public String getImatge() 	{	return imatge;	}
	public int getNumAmpliacions() 	{	return numAmpliacions;	}

	public void setNumAmpliacions(int numAmpliacions) 	{this.numAmpliacions = numAmpliacions;}
	public void setIdLlibre(int idLlibre) 			  	{this.idLlibre = idLlibre;}
	public void setTitolLlibre(String titolLlibre) 	 	{this.titolLlibre = titolLlibre;}
	public void setDataRecollida(String dataRecollida)	{this.dataRecollida = dataRecollida;}
	public void setDataTornada(String dataTornada) 	  	{this.dataTornada = dataTornada;}
	public void setRecordatori(Boolean recordatori) 	{this.recordatori = recordatori;}
	public void setImatge(String imatge) 				{this.imatge = imatge;}
}
