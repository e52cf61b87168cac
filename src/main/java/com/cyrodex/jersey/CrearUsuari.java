/*
 * Answers GET /bibliotecariCU/CrearUsuari by taking seven user fields from the query string and
 * returning, as the JSON body, the String from ConnexioBDD.crearUsuari.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/bibliotecariCU")
public class CrearUsuari {

	@GET
	@Path("/CrearUsuari")
	@Produces(MediaType.APPLICATION_JSON) 
	public String crearUsuari(@QueryParam("DNI") String DNI, @QueryParam("nomReal") String nomReal, @QueryParam("poblacio") String poblacio,
							  @QueryParam("carrer") String carrer, @QueryParam("email") String email, @QueryParam("nomUsuari") String nomUsuari, 
							  @QueryParam("password") String password){
	
		String resposta = "";
		
		// Every field must pass stringNotNull; if any one is missing or blank, the database is not
		// called and the empty string is returned.
		if( ConversorsJSON.stringNotNull(DNI) && 			ConversorsJSON.stringNotNull(nomReal) &&
			ConversorsJSON.stringNotNull(poblacio) && 		ConversorsJSON.stringNotNull(carrer) && 
			ConversorsJSON.stringNotNull(email) &&			ConversorsJSON.stringNotNull(nomUsuari) && 
			ConversorsJSON.stringNotNull(password) ) {
			
			// Any exception is printed and rethrown wrapped in InternalServerErrorException, which
			// JAX-RS turns into an HTTP 500 response.
			try { resposta = ConnexioBDD.crearUsuari(DNI,nomReal,poblacio,carrer,email,nomUsuari,password); 
			} catch (Exception e) {	e.printStackTrace(); throw new InternalServerErrorException(e); }
		}
		
		return resposta;
	}

}
