/*
 * Serves as the data layer behind the library web service: each query method opens its own JDBC
 * connection through obrirConnexio, runs prepared statements on the usuaris, llibres and prestecs
 * tables, and closes the connection in a finally block. Results go back as JSON strings built by
 * ConversorsJSON. Most refusals come back as a false flag, while SQL and driver errors propagate
 * to the caller. No state is kept between calls. login and crearUsuari must hash passwords the
 * same way through resumContrasenya, and prestarLlibre calls reservarLlibre, which uses a second
 * connection.
 */
package com.cyrodex.jersey;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ConnexioBDD {

	// Classe que gestiona totes les connexions a la base de dades i retorna els
	// resultats en format JSON

	public static Connection obrirConnexio() throws Exception {
		Connection con = null;
		// Loads the MySQL driver class so DriverManager can resolve the jdbc:mysql URL; a missing
		// driver jar surfaces here as ClassNotFoundException.
		Class.forName("com.mysql.jdbc.Driver");
		// A fresh connection is made on every call with no pooling, and the caller owns it and
		// must close it.
		con = DriverManager.getConnection("jdbc:mysql://localhost:3306/biblioteca", "root", "CONTRASENYA_BD");
		return con;
	}

	// Resum PBKDF2 de la contrasenya, amb el nom d'usuari (en minuscules, com el compara MySQL) de sal: es el que es desa a Contrasenya
	private static String resumContrasenya(String nomUsuari, String password) throws Exception {
		// The salt rule, 600000 iterations and a 256-bit output must stay fixed, because changing
		// any of them makes every stored Contrasenya stop matching in login.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), nomUsuari.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8), 600000, 256);
		// The 32-byte derived key encodes to a 44-character Base64 string, which is the value
		// stored and compared.
		return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
	}

	/**
	 * Finds the user whose name matches and whose stored hash equals the hash of the given
	 * password. With no match, the JSON is built from a fresh Usuari with no fields set.
	 */
	public static String login(String usuari, String password) throws Exception {
		Usuari usuariRet = new Usuari();
		Connection connexioBD = null;
		try {
			connexioBD = obrirConnexio();

			String query = "SELECT id, NomUsuari FROM usuaris WHERE NomUsuari = ? AND Contrasenya=?";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, usuari);
			statement.setString(2, resumContrasenya(usuari, password));
			ResultSet resultat = statement.executeQuery();
			// Only the first matching row is read.
			if (resultat.next()) {
				usuariRet.setId(resultat.getInt(1));
				usuariRet.setNomUsuari(resultat.getString(2));
			}
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			// This finally block closes the connection on every outcome, including the early
			// returns used in later methods.
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ConversorsJSON.usuariToJSON(usuariRet).toString();
	}

	/**
	 * Picks one of three queries depending on which filters are blank according to stringEsNull,
	 * and returns every matching book as a JSON list.
	 */
	public static String cercaLlistaLlibres(String paraulesClau, String tema) throws Exception {
		ArrayList<Llibre> llistaLlibres = new ArrayList<Llibre>();
		Connection connexioBD = null;
		try {
			connexioBD = obrirConnexio();

			String query;
			PreparedStatement statement;
			// With a blank tema, only the title filter applies. So keywords "mar" give LIKE
			// '%mar%', and blank keywords give '%%', which matches every non-null title.
			if (stringEsNull(tema)) {
				query = "SELECT * FROM llibres where Titol like ?";
				statement = connexioBD.prepareStatement(query);
				// Any % or _ inside the keywords also acts as a LIKE wildcard, because the text is
				// only wrapped, not escaped.
				statement.setString(1, "%" + paraulesClau + "%");
			} else if(stringEsNull(paraulesClau)) {
				query = "SELECT * FROM llibres where Tema =?";
				statement = connexioBD.prepareStatement(query);
				statement.setString(1, tema);
			}else {
				query = "SELECT * FROM llibres where Titol like ? and Tema =?";
				statement = connexioBD.prepareStatement(query);
				statement.setString(1, "%" + paraulesClau + "%");
				statement.setString(2, tema);
			}
			ResultSet resultat = statement.executeQuery();
			while (resultat.next()) {
				// Relies on the column order of llibres: the first column must parse as an int,
				// and parseInt throws NumberFormatException on text or null, while the next six
				// are passed to Llibre as strings.
				llistaLlibres.add(new Llibre(Integer.parseInt(resultat.getString(1)), resultat.getString(2),
						resultat.getString(3), resultat.getString(4), resultat.getString(5), resultat.getString(6),
						resultat.getString(7)));
			}

		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ConversorsJSON.llistaLlibresToJSON(llistaLlibres).toString();

	}

	/**
	 * Returns an empty string rather than JSON when no book has that id.
	 */
	public static String cercaUnLlibre(String idLlibre) throws Exception {
		String ret = "";
		Llibre llibre = null;
		Connection connexioBD = null;
		try {
			connexioBD = obrirConnexio();

			String query = "SELECT * FROM llibres where id=?";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, idLlibre);
			ResultSet resultat = statement.executeQuery();
			if (resultat.next()) {
				llibre = new Llibre(Integer.parseInt(resultat.getString(1)), resultat.getString(2),
						resultat.getString(3), resultat.getString(4), resultat.getString(5), resultat.getString(6),
						resultat.getString(7));
				ret = ConversorsJSON.llibreToJSON(llibre).toString();
			}

		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}

	public static String reservarLlibre(String idUsuari, String idLlibre) throws Exception {
		// The default reply reports no reservation. It is replaced only when the insert changes a
		// row.
		String ret = ConversorsJSON.reservaOKToJSON(false, "", "").toString();
		String data_maxima = "";
		String data_maxima_mes_set = "";
		Connection connexioBD = null;
		try {
			connexioBD = obrirConnexio();

			// The subquery takes the latest due date among this book's loans, and the outer query
			// matches that date across all loans. Every returned row therefore holds the same
			// value, whichever one the loop keeps. With no loans, MAX is NULL, no row matches, and
			// data_maxima stays "".
			String query = "SELECT DataRetorn FROM prestecs where DataRetorn=(SELECT MAX(DataRetorn) FROM prestecs where IdLlibre=?)";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, idLlibre);
			ResultSet resultat = statement.executeQuery();
			while (resultat.next()) {
				data_maxima = resultat.getString(1);
			}

			// The new loan queues behind the latest one. If that loan is due on day D, the new one
			// is collected on D and due on D plus seven days. With no earlier loan, it is
			// collected today and due in seven days. Empty text and a pair of single quotes both
			// count as no earlier loan.
			if (data_maxima != null && !data_maxima.equals("") && !data_maxima.equals("''")) {
				query = "INSERT INTO prestecs(IdUsuari, IdLlibre, Recordatori, DataRetorn, DataRecollida, NumAmpliacions) VALUES (?, ?, '0', DATE_ADD(?, INTERVAL 7 DAY),?,'0')";
				statement = connexioBD.prepareStatement(query);
				statement.setString(1, idUsuari);
				statement.setString(2, idLlibre);
				statement.setString(3, data_maxima);
				statement.setString(4, data_maxima);
			} else {
				query = "INSERT INTO prestecs(IdUsuari, IdLlibre, Recordatori, DataRetorn, DataRecollida, NumAmpliacions) VALUES (?, ?, '0', DATE_ADD(CURDATE(), INTERVAL 7 DAY),CURDATE(),'0')";
				statement = connexioBD.prepareStatement(query);
				statement.setString(1, idUsuari);
				statement.setString(2, idLlibre);
			}
			int resultatInsert = statement.executeUpdate();

			// Read again after the insert so the reply carries the new due date. It is paired with
			// data_maxima, the pickup date, which is empty when the loan starts today.
			query = "SELECT DataRetorn FROM prestecs where DataRetorn=(SELECT MAX(DataRetorn) FROM prestecs where IdLlibre=?)";
			statement = connexioBD.prepareStatement(query);
			statement.setString(1, idLlibre);
			resultat = statement.executeQuery();
			while (resultat.next()) {
				data_maxima_mes_set = resultat.getString(1);
			}

			if (resultatInsert > 0) {
				ret = ConversorsJSON.reservaOKToJSON(true, data_maxima_mes_set, data_maxima).toString();
			}
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}

	/**
	 * Reports when the book is next free (the latest due date, or empty if it has no loans)
	 * together with the ids of every user holding a loan on it, in the order the database returns
	 * them.
	 */
	public static String infoReserva(String idLlibre) throws Exception {
		String dataReserva = "";
		ArrayList<String> llistaUsuarisAmbReserva = new ArrayList<String>();
		String ret = "";
		Connection connexioBD = null;
		try {
			connexioBD = obrirConnexio();

			String query = "SELECT DataRetorn FROM prestecs where DataRetorn=(SELECT MAX(DataRetorn) FROM prestecs where IdLlibre=?)";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, idLlibre);
			ResultSet resultat = statement.executeQuery();
			while (resultat.next()) {
				dataReserva = resultat.getString(1);
			}
			query = "SELECT idUsuari FROM prestecs where IdLlibre=?";
			statement = connexioBD.prepareStatement(query);
			statement.setString(1, idLlibre);
			resultat = statement.executeQuery();
			while (resultat.next()) {
				llistaUsuarisAmbReserva.add(resultat.getString(1));
			}
			ret = ConversorsJSON.infoReservaToJSON(llistaUsuarisAmbReserva, dataReserva).toString();
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}

	public static String llistaReserves(String idUsuari) throws Exception {
		ArrayList<Reserva> llistaReserves = new ArrayList<Reserva>();
		String ret = "";
		Connection connexioBD = null;
		try {
			connexioBD = obrirConnexio();
			// Column order must match the Reserva constructor: book id, reminder flag read as
			// boolean, due date, pickup date, title, image and extension count.
			String query = "SELECT prestecs.IdLlibre, prestecs.Recordatori, prestecs.DataRetorn, prestecs.DataRecollida, llibres.Titol, llibres.Imatge, prestecs.NumAmpliacions "
					+ "FROM prestecs INNER JOIN llibres ON prestecs.IdLlibre = llibres.id where prestecs.idUsuari=?;";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, idUsuari);
			ResultSet resultat = statement.executeQuery();
			while (resultat.next()) {
				llistaReserves.add(new Reserva(resultat.getInt(1),resultat.getBoolean(2),resultat.getString(3),resultat.getString(4),resultat.getString(5),resultat.getString(6),resultat.getInt(7)));
			}
			ret = ConversorsJSON.llistaReservesToJSON(llistaReserves).toString();
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}
	
	/**
	 * Extends one user's loan of one book by three days when few enough extensions were made and
	 * nobody else is queued for the book.
	 */
	public static String ampliarPrestec(String idUsuari, String idLlibre) throws Exception {
		Connection connexioBD = null;
		try {
			connexioBD = obrirConnexio();
			String query = "SELECT NumAmpliacions from prestecs where idUsuari=? and idLlibre =?;";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, idUsuari);
			statement.setString(2, idLlibre);
			ResultSet resultat = statement.executeQuery();
			// Only the first matching loan is considered.
			if (resultat.next()) {
				int numeroAmpliacions = resultat.getInt(1);
				// Counts 0 to 3 may still extend. A loan at 3 is raised to 4, and at 4 it is
				// refused, so each loan allows at most four extensions.
				if(numeroAmpliacions>3) {
					return ConversorsJSON.ampliacioToJSON(false,numeroAmpliacions).toString();
				}
				// Any loan on the same book by another user, meaning someone queued behind, blocks
				// the extension.
				query = "Select idUsuari from prestecs where idUsuari!=? and idLlibre =?;";
				statement = connexioBD.prepareStatement(query);
				statement.setString(1, idUsuari);
				statement.setString(2, idLlibre);
				resultat = statement.executeQuery();
				if (resultat.next()) {
					return ConversorsJSON.ampliacioToJSON(false,numeroAmpliacions).toString();
				}else {
					// The count reported in the reply is the value read before this increment.
					query = "update prestecs set dataRetorn=DATE_ADD(dataRetorn, INTERVAL 3 DAY), NumAmpliacions=NumAmpliacions+1 where idUsuari=? and idLlibre=?";
					statement = connexioBD.prepareStatement(query);
					statement.setString(1, idUsuari);
					statement.setString(2, idLlibre);
					int ampliacioOK = statement.executeUpdate();
					// Success needs exactly one changed row, so a user holding two loans of the
					// same book gets false even though both were extended.
					if(ampliacioOK==1) {
						return ConversorsJSON.ampliacioToJSON(true,numeroAmpliacions).toString();
					}else {
						return ConversorsJSON.ampliacioToJSON(false,numeroAmpliacions).toString();
					}
				}				
			} else {
				// -1 signals that this user has no loan of this book.
				return ConversorsJSON.ampliacioToJSON(false,-1).toString();
			}			
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}		
	}
	
	public static String activarDesactivarRecordatori(String idUsuari, String idLlibre, Boolean activarDesactivar) throws Exception {
		Connection connexioBD = null;
		try {
			connexioBD = obrirConnexio();
			String query = "";
			// A null Boolean throws NullPointerException when unboxed here.
			if(activarDesactivar) {
				query = "update prestecs set recordatori='1' where idUsuari=? and idLlibre=?";
				PreparedStatement statement = connexioBD.prepareStatement(query);
				statement.setString(1, idUsuari);
				statement.setString(2, idLlibre);
				int recordatoriOK = statement.executeUpdate();
				// Replies 1 when the reminder was switched on, 0 when switched off, and -1 when
				// the update did not touch exactly one row.
				if(recordatoriOK==1) {
					return ConversorsJSON.activDesactivRecordatoriToJSON(1).toString();
				}else {
					return ConversorsJSON.activDesactivRecordatoriToJSON(-1).toString();
				}
			}else {
				query = "update prestecs set recordatori='0' where idUsuari=? and idLlibre=?";
				PreparedStatement statement = connexioBD.prepareStatement(query);
				statement.setString(1, idUsuari);
				statement.setString(2, idLlibre);
				int recordatoriOK = statement.executeUpdate();
				if(recordatoriOK==1) {
					return ConversorsJSON.activDesactivRecordatoriToJSON(0).toString();
				}else {
					return ConversorsJSON.activDesactivRecordatoriToJSON(-1).toString();
				}
			}							
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}	
	}
	
	public static String infoRecordatoriRetorn(String idUsuari) throws Exception {
		ArrayList<Recordatori> llistaRecordatoris = new ArrayList<Recordatori>();
		Connection connexioBD = null;
		String ret = "";
		try {
			connexioBD = obrirConnexio();
			// BETWEEN is inclusive, so loans due today, tomorrow or the day after are listed and a
			// loan due in three days is not. Only loans whose Recordatori is '1' count.
			String query = "SELECT prestecs.DataRetorn, llibres.Titol FROM prestecs INNER JOIN llibres ON prestecs.IdLlibre = llibres.id where prestecs.idUsuari=? and prestecs.Recordatori='1' and prestecs.DataRetorn between CURDATE() and DATE_ADD(CURDATE(), INTERVAL 2 DAY)";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, idUsuari);
			ResultSet resultat = statement.executeQuery();
			while (resultat.next()) {
				llistaRecordatoris.add(new Recordatori(resultat.getString(1),resultat.getString(2)));
			}
			ret = ConversorsJSON.llistaRecordatorisToJSON(llistaRecordatoris).toString();
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}
	
	public static String infoRecordatoriRecollida(String idUsuari) throws Exception {
		ArrayList<Recordatori> llistaRecordatoris = new ArrayList<Recordatori>();
		Connection connexioBD = null;
		String ret = "";
		try {
			connexioBD = obrirConnexio();
			// Lists loans not yet handed over (Prestat '0') whose pickup date is today or already
			// past, whatever the reminder flag.
			String query = "SELECT prestecs.DataRecollida, llibres.Titol FROM prestecs INNER JOIN llibres ON prestecs.IdLlibre = llibres.id where prestecs.idUsuari=? and prestecs.prestat='0' and prestecs.DataRecollida <= CURDATE()";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, idUsuari);
			ResultSet resultat = statement.executeQuery();
			while (resultat.next()) {
				llistaRecordatoris.add(new Recordatori(resultat.getString(1),resultat.getString(2)));
			}
			ret = ConversorsJSON.llistaRecordatorisToJSON(llistaRecordatoris).toString();
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}

	/**
	 * Treats null, "" and whitespace-only text such as "  " as blank.
	 */
	private static boolean stringEsNull(String text) {
		if (text == null || text.trim().length() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replies true when no user has this DNI, meaning it is free to register.
	 */
	public static String comprovarDNIOK(String dni) throws Exception {
		Connection connexioBD = null;
		String ret = ConversorsJSON.resultatOKToJSON(false).toString();
		try {
			connexioBD = obrirConnexio();

			String query = "SELECT DNI FROM usuaris where DNI=?";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, dni);
			ResultSet resultat = statement.executeQuery();
			if (!resultat.next()) {
				ret = ConversorsJSON.resultatOKToJSON(true).toString();
			}
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}

	/**
	 * Replies true when the name is not yet taken.
	 */
	public static String comprovarNomUsuariOK(String nomUsuari) throws Exception {
		Connection connexioBD = null;
		String ret = ConversorsJSON.resultatOKToJSON(false).toString();
		try {
			connexioBD = obrirConnexio();
			String query = "SELECT NomUsuari FROM usuaris where NomUsuari=?";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, nomUsuari);
			ResultSet resultat = statement.executeQuery();
			if (!resultat.next()) {
				ret = ConversorsJSON.resultatOKToJSON(true).toString();
			}
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}

	public static String crearUsuari(String dni, String nomReal, String poblacio, String carrer, String email,
			String nomUsuari, String password) throws Exception {
		Connection connexioBD = null;
		String ret = ConversorsJSON.resultatOKToJSON(false).toString();
		try {
			connexioBD = obrirConnexio();
			String query = "INSERT INTO usuaris (DNI, NomReal, Contrasenya, Email, Carrer, NomUsuari, Poblacio) VALUES (?, ?, ?, ?, ?, ?, ?);";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, dni);
			statement.setString(2, nomReal);
			// The hash is salted with nomUsuari, so login must later receive the same name, in any
			// letter case, for the hashes to match.
			statement.setString(3, resumContrasenya(nomUsuari, password));
			statement.setString(4, email);
			statement.setString(5, carrer);
			statement.setString(6, nomUsuari);
			statement.setString(7, poblacio);
			int creacioOK = statement.executeUpdate();
			if (creacioOK == 1) {
				ret = ConversorsJSON.resultatOKToJSON(true).toString();
			} else {
				ret = ConversorsJSON.resultatOKToJSON(false).toString();
			}
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}

	/**
	 * Ends the current loan of a book and moves the next queued reservation up to today.
	 */
	public static String tornarLlibre(String idLlibre) throws Exception {
		Connection connexioBD = null;
		String ret = ConversorsJSON.resultatOKToJSON(false).toString();

		try {
			connexioBD = obrirConnexio();

			// MySQL allows ORDER BY with LIMIT on a single-table DELETE, so only the loan due
			// soonest, the current holder's, is removed. With no loans, 0 rows change and false is
			// returned.
			String query = "DELETE FROM prestecs WHERE IdLlibre=? ORDER BY DataRetorn ASC LIMIT 1;";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, idLlibre);
			int resultatOK = statement.executeUpdate();
			if (resultatOK == 1) {
				ret = ConversorsJSON.resultatOKToJSON(true).toString();
				// The next loan in the queue can now be collected today, so its DataRecollida
				// moves to the current date while its DataRetorn stays as booked.
				query = "update prestecs set DataRecollida=CURDATE() where idLlibre=? ORDER BY DataRetorn ASC LIMIT 1;";
				statement = connexioBD.prepareStatement(query);
				statement.setString(1, idLlibre);
				statement.executeUpdate();
			} else {
				ret = ConversorsJSON.resultatOKToJSON(false).toString();
			}
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}
	
	public static String prestarLlibre(String idLlibre, String nomUsuari) throws Exception {
		Connection connexioBD = null;
		String ret = ConversorsJSON.resultatOKToJSON(false).toString();
		

		try {
			connexioBD = obrirConnexio();
			// The loan with the earliest pickup date heads the queue, and only its user may take
			// the book.
			String query = "select usuaris.NomUsuari from usuaris INNER JOIN prestecs ON usuaris.id = prestecs.IdUsuari where prestecs.idLlibre=? ORDER BY prestecs.DataRecollida ASC LIMIT 1";
			PreparedStatement statement = connexioBD.prepareStatement(query);
			statement.setString(1, idLlibre);
			ResultSet resultat = statement.executeQuery();
			if (resultat.next()) {
				if (!resultat.getString(1).equals(nomUsuari)) {
					ret = ConversorsJSON.resultatOKToJSON(false).toString();
				} else {
					// Marks the head of the queue as handed over, using the same ordering as the
					// lookup above so the same row is chosen.
					query = "update prestecs set Prestat='1' WHERE IdLlibre=? ORDER BY DataRecollida ASC LIMIT 1;";
					statement = connexioBD.prepareStatement(query);
					statement.setString(1, idLlibre);
					int resultatOK = statement.executeUpdate();
					if (resultatOK==1) {
						ret = ConversorsJSON.resultatOKToJSON(true).toString();
					} else {
						ret = ConversorsJSON.resultatOKToJSON(false).toString();
					}
				}
			} else {
				// The book has no loans, so the user is looked up by name and a reservation is
				// created on the spot before it is marked as lent. An unknown name replies false.
				query = "select id from usuaris where NomUsuari=?";
				statement = connexioBD.prepareStatement(query);
				statement.setString(1, nomUsuari);
				resultat = statement.executeQuery();
				if (resultat.next()) {
					// reservarLlibre opens its own connection, and with default auto-commit its
					// insert is stored on its own. Its JSON reply is not read, and the result
					// reported here comes from the update below.
					reservarLlibre(resultat.getString(1), idLlibre);
					query = "update prestecs set Prestat='1' WHERE IdLlibre=? ORDER BY DataRecollida ASC LIMIT 1;";
					statement = connexioBD.prepareStatement(query);
					statement.setString(1, idLlibre);
					int resultatOK = statement.executeUpdate();
					if (resultatOK==1) {
						ret = ConversorsJSON.resultatOKToJSON(true).toString();
					} else {
						ret = ConversorsJSON.resultatOKToJSON(false).toString();
					}
				} else {
					ret = ConversorsJSON.resultatOKToJSON(false).toString();
				}
			}
		} catch (Exception e) {
			if (null != connexioBD) {
				connexioBD.close();
			}
			throw e;
		} finally {
			if (null != connexioBD) {
				connexioBD.close();
			}
		}
		return ret;
	}

}
