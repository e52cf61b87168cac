/*
 * Answers GET /login/autentifica by passing the user name and password from the query string to
 * ConnexioBDD.login and returning its String.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/login")
public class Login {
	
	@GET
	@Path("/autentifica")
	@Produces(MediaType.APPLICATION_JSON) 
	public String autentifica(@QueryParam("usuari") String usuari, @QueryParam("password") String password) {
		
		String resposta = "";
		
		// Both parameters must be non-blank, or the empty string is returned without calling
		// login; a failure becomes HTTP 500.
		if(ConversorsJSON.stringNotNull(usuari) && ConversorsJSON.stringNotNull(password)) {
			
			try { resposta = ConnexioBDD.login(usuari,password); 
			} catch (Exception e) {	e.printStackTrace(); throw new InternalServerErrorException(e); }
		}
		
		return resposta;
	}

}
