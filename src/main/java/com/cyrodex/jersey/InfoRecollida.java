/*
 * Answers GET /infoRecollida/info by returning, as JSON text, the String from
 * ConnexioBDD.infoRecordatoriRecollida for the given user id.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/infoRecollida")
public class InfoRecollida {


	@GET
	@Path("/info")
	@Produces(MediaType.APPLICATION_JSON)
	public String infoRecollida(@QueryParam("idUsuari") String idUsuari)
	{
		String resposta="";
	
		
		// A missing or blank idUsuari skips the query and returns an empty body; a failure becomes
		// HTTP 500.
		if(ConversorsJSON.stringNotNull(idUsuari))
		{
			try {
				resposta = ConnexioBDD.infoRecordatoriRecollida(idUsuari);
			} catch (Exception e) {e.printStackTrace(); throw new InternalServerErrorException(e);}
		}
		
		
		return resposta;
	}
	
}
