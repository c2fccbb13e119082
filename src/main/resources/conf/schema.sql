CREATE TABLE IF NOT EXISTS ibps_party_entity (
    id VARCHAR(64) PRIMARY KEY,
    name VARCHAR(128) NOT NULL,
    alias VARCHAR(128),
    party_type VARCHAR(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS ibps_party_group (
    id VARCHAR(64) PRIMARY KEY,
    name VARCHAR(128) NOT NULL,
    group_alias VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS ibps_reg_data (
    id VARCHAR(64) PRIMARY KEY,
    mobile VARCHAR(32) NOT NULL UNIQUE,
    pass_wd CHAR(64) NOT NULL
);

-- scope and grant_type: comma-separated lists, e.g. 'sso,api' and 'code,password'.
CREATE TABLE IF NOT EXISTS ibps_oauth_client (
    client_id VARCHAR(64) PRIMARY KEY,
    scope VARCHAR(255) NOT NULL,
    grant_type VARCHAR(255) NOT NULL
);
