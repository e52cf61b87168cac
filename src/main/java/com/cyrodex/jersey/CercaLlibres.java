/*
 * Two Jersey GET search endpoints that both return ConnexioBDD's reply string as JSON. One lists
 * books by keywords and theme. The other looks up a single book by its id.
 */
package com.cyrodex.jersey;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/cerca")
public class CercaLlibres {
	
	 @GET
	    @Path("/fescercallista")
	    @Produces(MediaType.APPLICATION_JSON) // retorna la informació en format JSON
	    public String cercaLlista(@QueryParam("paraulesClau") String paraulesClau, @QueryParam("tema") String tema) {

	        String resposta = ""; // declarem la resposta del servidor
	        // Unlike the other endpoints, no parameter is checked first. A keyword or theme left
	        // out of the query reaches ConnexioBDD as null, since JAX-RS injects null for absent
	        // String query parameters.
	        try {
	            // connexio
	        	resposta = ConnexioBDD.cercaLlistaLlibres(paraulesClau, tema);
	        	
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	System.out.println("Cerca llibres Exception");
	        	// Errors are logged and rethrown so JAX-RS answers with HTTP 500.
	        	throw new InternalServerErrorException(e);
	        }
	        return resposta;
	    }
	 
	 @GET
	    @Path("/fescercasimple")
	    @Produces(MediaType.APPLICATION_JSON) // retorna la informació en format JSON
	    public String cercaUnLlibre(@QueryParam("idLlibre") String idLlibre) {

	        String resposta = ""; // declarem la resposta del servidor
	        // idLlibre is also passed unchecked, so a request without it reaches ConnexioBDD with
	        // null.
	        try {
	            // connexio
	        	resposta = ConnexioBDD.cercaUnLlibre(idLlibre);
	        	
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	throw new InternalServerErrorException(e);
	        }
	        return resposta;
	    }
}
