INSERT INTO ENV_PROPERTY (PROPERTY_NAME, PROPERTY_VALUE) VALUES ('greeting', 'Hello from the database');
INSERT INTO ENV_PROPERTY (PROPERTY_NAME, PROPERTY_VALUE) VALUES ('blank', '  ');
INSERT INTO ENV_PROPERTY (PROPERTY_NAME, PROPERTY_VALUE) VALUES ('webappsrv.configure.jmssecurity.userid', 'jmsuser');
-- jmspass, encoded
INSERT INTO ENV_PROPERTY (PROPERTY_NAME, PROPERTY_VALUE) VALUES ('webappsrv.configure.jmssecurity.passwd', '{sas}am1zcGFzcw==');
INSERT INTO SERVICE_URL (SERVICE_NAME, URL) VALUES ('orders', 'http://localhost:8080/orders');
