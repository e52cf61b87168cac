-- Esquema de la base de dades que obre ConnexioBDD: les columnes que fan servir les seves consultes
CREATE DATABASE IF NOT EXISTS biblioteca;
USE biblioteca;

CREATE TABLE IF NOT EXISTS usuaris (
	id INT AUTO_INCREMENT PRIMARY KEY,
	DNI VARCHAR(20) NOT NULL,
	NomReal VARCHAR(100) NOT NULL,
	Contrasenya VARCHAR(100) NOT NULL,
	Email VARCHAR(100) NOT NULL,
	Carrer VARCHAR(100) NOT NULL,
	NomUsuari VARCHAR(50) NOT NULL,
	Poblacio VARCHAR(100) NOT NULL
);

-- En aquest ordre: ConnexioBDD les llegeix amb SELECT * cap a new Llibre(...)
CREATE TABLE IF NOT EXISTS llibres (
	id INT AUTO_INCREMENT PRIMARY KEY,
	Titol VARCHAR(200) NOT NULL,
	Autor VARCHAR(100),
	DataPublicacio DATE,
	Imatge VARCHAR(255),
	Descripcio TEXT,
	Tema VARCHAR(50)
);

-- Una fila per reserva; Prestat passa a 1 quan el llibre es presta
CREATE TABLE IF NOT EXISTS prestecs (
	IdUsuari INT NOT NULL,
	IdLlibre INT NOT NULL,
	Recordatori TINYINT(1) NOT NULL DEFAULT 0,
	DataRetorn DATE NOT NULL,
	DataRecollida DATE NOT NULL,
	NumAmpliacions INT NOT NULL DEFAULT 0,
	Prestat TINYINT(1) NOT NULL DEFAULT 0
);
