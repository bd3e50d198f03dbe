INSERT INTO ENV_PROPERTY (PROPERTY_NAME, PROPERTY_VALUE) VALUES ('example.greeting', 'Hello');
INSERT INTO SERVICE_URL (SERVICE_NAME, URL) VALUES ('notes', 'http://localhost:8080/remoting/notes');
