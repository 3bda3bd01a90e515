CREATE TABLE oss_provider (
    id              BIGINT AUTO_INCREMENT PRIMARY KEY,
    provider_biz_id VARCHAR(64)  NOT NULL,
    name            VARCHAR(64)  NOT NULL UNIQUE,
    endpoint        VARCHAR(255) NOT NULL,
    access_key      VARCHAR(128) NOT NULL,
    secret_key      VARCHAR(128) NOT NULL,
    bucket_name     VARCHAR(128) NOT NULL,
    is_default      INT          NOT NULL DEFAULT 0
);

CREATE TABLE oss_file (
    id              BIGINT AUTO_INCREMENT PRIMARY KEY,
    file_biz_id     VARCHAR(64)  NOT NULL,
    file_key        VARCHAR(255) NOT NULL,
    original_name   VARCHAR(255),
    file_size       BIGINT,
    file_type       VARCHAR(32),
    provider_biz_id VARCHAR(64),
    bucket_name     VARCHAR(128),
    upload_user     VARCHAR(64),
    upload_time     TIMESTAMP,
    is_deleted      INT          NOT NULL DEFAULT 0
);

CREATE TABLE oss_operation_log (
    id               BIGINT AUTO_INCREMENT PRIMARY KEY,
    file_biz_id      VARCHAR(64),
    operation_type   VARCHAR(32),
    operation_user   VARCHAR(64),
    operation_result VARCHAR(32),
    error_message    VARCHAR(4000),
    client_ip        VARCHAR(64),
    cost_time        BIGINT,
    operation_time   TIMESTAMP
);
