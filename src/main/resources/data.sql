INSERT INTO oss_provider (provider_biz_id, name, endpoint, access_key, secret_key, bucket_name, is_default)
VALUES ('P001', 'aliyun', 'http://localhost:9000', 'local-access-key', 'local-secret-key', 'yd-oss', 1),
       ('P002', 'aliyun-backup', 'http://localhost:9000', 'backup-access-key', 'backup-secret-key', 'yd-oss-backup', 0);
