-- H2 schema. Flags are SMALLINT 0/1. Quoted upper-case columns are the ones the DAO SQL writes as $column.
CREATE TABLE parameter (
    id INT PRIMARY KEY,
    "NAME" VARCHAR(255) NOT NULL,
    "CACHEABLE" SMALLINT DEFAULT 1,
    "NULLABLE" SMALLINT DEFAULT 0,
    "SORT" VARCHAR(255),
    lastupdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    slave SMALLINT DEFAULT 0,
    mastername VARCHAR(255),
    distinct_flag SMALLINT DEFAULT 0,
    digest VARCHAR(255),
    external_source SMALLINT DEFAULT 0,
    external_inmem_query VARCHAR(10000),
    external_nonmem_query VARCHAR(10000),
    external_datasource VARCHAR(255),
    auto_refresh SMALLINT DEFAULT 0,
    auto_refresh_period VARCHAR(50),
    regionversion_id INT,
    head SMALLINT DEFAULT 1,
    worksessionid INT,
    "ARCHIVE" SMALLINT DEFAULT 0
);

CREATE TABLE parameterlevel (
    id INT PRIMARY KEY,
    parameter_id_in INT,
    parameter_id_out INT,
    leveltype VARCHAR(10) NOT NULL,
    orderno INT,
    "CODE" VARCHAR(255),
    "TYPE" VARCHAR(50),
    matcher VARCHAR(255),
    reverse_matcher SMALLINT DEFAULT 0,
    "PROPERTY" VARCHAR(255),
    levelcreator VARCHAR(255),
    union_flag SMALLINT DEFAULT 0,
    "ARRAY" SMALLINT DEFAULT 0,
    "EXTERNAL" SMALLINT DEFAULT 0
);

CREATE TABLE parameterentry (
    id INT PRIMARY KEY,
    parameter_id INT NOT NULL,
    level1 VARCHAR(1000), level2 VARCHAR(1000), level3 VARCHAR(1000), level4 VARCHAR(1000),
    level5 VARCHAR(1000), level6 VARCHAR(1000), level7 VARCHAR(1000), level8 VARCHAR(1000)
);
CREATE INDEX ix_pe_pid ON parameterentry (parameter_id);

CREATE TABLE function (
    id INT PRIMARY KEY,
    "NAME" VARCHAR(255) NOT NULL,
    "TYPE" VARCHAR(20),
    lastupdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    log_level VARCHAR(10),
    implementation_id INT,
    regionversion_id INT,
    head SMALLINT DEFAULT 1,
    worksessionid INT,
    "ARCHIVE" SMALLINT DEFAULT 0
);

CREATE TABLE functionimpl (
    id INT PRIMARY KEY,
    "TYPE" VARCHAR(20),
    args VARCHAR(1000),
    body CLOB
);

CREATE TABLE functionformalargument (
    id INT PRIMARY KEY,
    "FUNCTION_ID" INT,
    "NAME" VARCHAR(255),
    "DATATYPE" VARCHAR(50),
    "ORDERCOLUMN" INT
);

CREATE TABLE regionversion (
    id INT PRIMARY KEY,
    profile VARCHAR(100),
    region VARCHAR(100),
    versionnumber VARCHAR(50),
    active SMALLINT DEFAULT 0,
    lastupdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE schedule (
    id INT PRIMARY KEY,
    regionversion_id INT,
    datefrom TIMESTAMP,
    lastupdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE profile (
    id INT PRIMARY KEY,
    "CODE" VARCHAR(100),
    effectivedate TIMESTAMP,
    lastupdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE userregionversion (
    id INT PRIMARY KEY,
    username VARCHAR(100),
    profile VARCHAR(100),
    region VARCHAR(100),
    versionnumber VARCHAR(50),
    lastupdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE worksession (
    id INT PRIMARY KEY,
    username VARCHAR(100),
    lastupdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE domainobject (
    id INT PRIMARY KEY,
    parent_id INT,
    profile VARCHAR(100),
    collection VARCHAR(100),
    "CODE" VARCHAR(255),
    "NAME" VARCHAR(255),
    typecode VARCHAR(100),
    typename VARCHAR(255),
    regionversion_id INT,
    tags VARCHAR(1000),
    digest VARCHAR(255),
    lastupdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE domainattribute (
    id INT PRIMARY KEY,
    object_id INT,
    typecode VARCHAR(100),
    "CODE" VARCHAR(255),
    valuetype VARCHAR(20),
    "VALUE" VARCHAR(10000),
    lastupdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
