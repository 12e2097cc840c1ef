-- Table and sequence that trace.DBLogger writes to (error_id.nextval, SYSDATE).
CREATE SEQUENCE error_id;
CREATE TABLE ws_error_logg (
  error_id     NUMBER PRIMARY KEY,
  benutzer     VARCHAR(100),
  datum        DATE,
  klasse       VARCHAR(255),
  methode      VARCHAR(255),
  error_level  VARCHAR(10),
  meldung_text VARCHAR(4000)
);
