#!/usr/bin/env bash
# Instal·la MariaDB (el servidor MySQL d'aquí) si no hi és, l'engega, carrega l'esquema
# i deixa entrar root per TCP amb la contrasenya que té ConnexioBDD (i pel socket, com abans).
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb < src/main/sql/biblioteca.sql
contrasenya=$(sed -n 's/.*"root", "\([^"]*\)".*/\1/p' src/main/java/com/cyrodex/jersey/ConnexioBDD.java)
mariadb -e "ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('$contrasenya')"
