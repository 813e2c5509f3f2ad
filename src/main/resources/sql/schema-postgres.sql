-- Schema PostgreSQL usato da DBCPManager e DbManager.
-- oggetti: i file salvati dai metodi insertBLOB*.
CREATE TABLE IF NOT EXISTS oggetti (
  codiceoggetto integer NOT NULL,
  nomefile varchar(255),
  oggetto bytea,
  idcomune varchar(10) NOT NULL,
  PRIMARY KEY (codiceoggetto, idcomune)
);

-- DBCPManager scrive ||~ al posto di || su PostgreSQL: concatena trattando NULL come stringa
-- vuota, come fanno le conversioni per MySQL e SQL Server; un numero o una data su un lato
-- vale il suo testo, come con ||.
CREATE OR REPLACE FUNCTION concat_nvl(text, text) RETURNS text
  AS 'SELECT coalesce($1, '''') || coalesce($2, '''')' LANGUAGE sql IMMUTABLE;
CREATE OR REPLACE FUNCTION concat_nvl(anynonarray, text) RETURNS text
  AS 'SELECT coalesce($1::text, '''') || coalesce($2, '''')' LANGUAGE sql STABLE;
CREATE OR REPLACE FUNCTION concat_nvl(text, anynonarray) RETURNS text
  AS 'SELECT coalesce($1, '''') || coalesce($2::text, '''')' LANGUAGE sql STABLE;
DROP OPERATOR IF EXISTS ||~ (text, text);
DROP OPERATOR IF EXISTS ||~ (anynonarray, text);
DROP OPERATOR IF EXISTS ||~ (text, anynonarray);
CREATE OPERATOR ||~ (LEFTARG = text, RIGHTARG = text, FUNCTION = concat_nvl);
CREATE OPERATOR ||~ (LEFTARG = anynonarray, RIGHTARG = text, FUNCTION = concat_nvl);
CREATE OPERATOR ||~ (LEFTARG = text, RIGHTARG = anynonarray, FUNCTION = concat_nvl);

-- DBCPManager raddoppia le barre rovesciate nelle stringhe SQL: PostgreSQL le legge cosi'
-- con standard_conforming_strings = off, impostato qui per il database (nelle nuove sessioni).
DO $$ BEGIN EXECUTE format('ALTER DATABASE %I SET standard_conforming_strings = off', current_database()); END $$;
