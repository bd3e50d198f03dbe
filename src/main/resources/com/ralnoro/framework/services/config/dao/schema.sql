-- The environment properties that svcs:env-properties and svcs:env-configurer read.
CREATE TABLE ENV_PROPERTY (
    PROPERTY_NAME VARCHAR(255) NOT NULL PRIMARY KEY,
    PROPERTY_VALUE VARCHAR(4000)
);

-- The service URLs that svcs:env-service-url-dao finds by service name.
CREATE TABLE SERVICE_URL (
    SERVICE_NAME VARCHAR(255) NOT NULL PRIMARY KEY,
    URL VARCHAR(2000) NOT NULL
);
