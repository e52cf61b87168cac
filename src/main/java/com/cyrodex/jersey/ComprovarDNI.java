/*
 * Jersey GET endpoint that passes a dni query parameter to ConnexioBDD.comprovarDNIOK and returns
 * its reply as JSON. It returns an empty string if the parameter fails the check.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/bibliotecariDNI")
public class ComprovarDNI {

	@GET
    @Path("/comprovarDNI")
    @Produces(MediaType.APPLICATION_JSON) // retorna la informació en format JSON

    public String comprovarDNI(@QueryParam("dni") String dni) {
		String resposta = "";
        if (ConversorsJSON.stringNotNull(dni))  {
        	 try {
        		 
        		resposta = ConnexioBDD.comprovarDNIOK(dni);
        		
             } catch (Exception e) {
                 e.printStackTrace();
                 // A database failure gives HTTP 500, while a dni that fails the check gives the
                 // empty reply.
                 throw new InternalServerErrorException(e);

             }
        }
        return resposta;
    }
}
