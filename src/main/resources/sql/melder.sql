-- Key table that CryptKeyPair reads when keyRepositoryUrl is a jdbc URL
-- (settings dbTableName, dbColumnRef, dbColumnPublic, dbColumnPrivate).
-- Each key column holds the bytes that CipherPacker.packKey writes (the content of w<ref>.puk / w<ref>.prk).
CREATE TABLE melder (
  MELDER_ID   VARCHAR(7) PRIMARY KEY,
  KEY_PUBLIC  BLOB,
  KEY_PRIVATE BLOB
);
