/*
 * Calls the OssService bean directly in a Spring Boot context and checks both the returned values
 * and the rows written to oss_file and oss_operation_log, read through JdbcTemplate. The
 * assertions rely on seed data: provider 1 is the default, with biz id P001 and bucket yd-oss, and
 * provider 2 is named aliyun-backup and uses yd-oss-backup. Tests that change the provider, the
 * default bucket or the default flag restore them in finally blocks.
 */
package com.yd.oss.service.service.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yd.oss.OssStubProcess;
import com.yd.oss.service.service.OssService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * AliYunOssServiceImpl 进程内调用测试（OSS替身 + H2）
 */
@SpringBootTest
class AliYunOssServiceImplTest {

    /**
     * Six characters but 12 UTF-8 bytes (three 3-byte characters plus three ASCII), so the size
     * checks prove that sizes are counted in bytes.
     */
    private static final byte[] DATA = "你好，OSS".getBytes(StandardCharsets.UTF_8);

    @Autowired
    private OssService ossService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeAll
    static void startStub() throws Exception {
        OssStubProcess.start();
    }

    /**
     * Uploads to the default bucket as operator tester.
     */
    private String upload(String fileName) {
        return ossService.uploadFile(new ByteArrayInputStream(DATA), fileName, "tester");
    }

    /**
     * Returns the newest log of a type by taking the highest generated id; queryForMap throws if
     * no such log exists.
     */
    private Map<String, Object> lastLog(String operationType) {
        return jdbcTemplate.queryForMap(
                "SELECT * FROM oss_operation_log WHERE operation_type = ? ORDER BY id DESC LIMIT 1", operationType);
    }

    @Test
    void uploadThenDownloadKeepsBytesAndRecordsFileAndLogs() throws Exception {
        String fileKey = upload("note.txt");
        try (InputStream in = ossService.downloadFile(fileKey)) {
            assertArrayEquals(DATA, in.readAllBytes());
        }

        Map<String, Object> file = jdbcTemplate.queryForMap("SELECT * FROM oss_file WHERE file_key = ?", fileKey);
        // H2 returns column labels in upper case, hence the upper-case map keys.
        assertEquals("note.txt", file.get("ORIGINAL_NAME"));
        // The column comes back as a Long, so the expected int length is widened before comparing.
        assertEquals((long) DATA.length, file.get("FILE_SIZE"));
        assertEquals("txt", file.get("FILE_TYPE"));
        assertEquals("yd-oss", file.get("BUCKET_NAME"));
        assertEquals("P001", file.get("PROVIDER_BIZ_ID"));
        assertEquals(0, file.get("IS_DELETED"));

        Map<String, Object> uploadLog = jdbcTemplate.queryForMap(
                "SELECT * FROM oss_operation_log WHERE file_biz_id = ? AND operation_type = 'upload'", file.get("FILE_BIZ_ID"));
        assertEquals("success", uploadLog.get("OPERATION_RESULT"));
        assertEquals("tester", uploadLog.get("OPERATION_USER"));
        // The newest download log must carry the same fileBizId, which links the download to the
        // file record.
        assertEquals(file.get("FILE_BIZ_ID"), lastLog("download").get("FILE_BIZ_ID"));
    }

    @Test
    void deleteMarksFileDeleted() {
        String fileKey = upload("old.pdf");
        assertTrue(ossService.deleteFile(fileKey, "tester"));

        // The row stays in the table with is_deleted 1, so the delete was a soft delete.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT is_deleted FROM oss_file WHERE file_key = ?", Integer.class, fileKey));
        assertFalse(ossService.doesFileExist(fileKey));
        assertEquals("success", lastLog("delete").get("OPERATION_RESULT"));
    }

    @Test
    void downloadOfUnknownKeyFailsAndLogsFailure() {
        // An unknown key throws, yet the failure is still written to the log.
        assertThrows(RuntimeException.class, () -> ossService.downloadFile("2026/01/01/missing.txt"));

        Map<String, Object> log = lastLog("download");
        assertEquals("-1", log.get("FILE_BIZ_ID"));
        assertEquals("failure", log.get("OPERATION_RESULT"));
    }

    @Test
    void switchProviderMovesUploadsAndRejectsUnknownProvider() {
        try {
            // After switching to id 2, bucket-less uploads land in that provider's bucket
            // yd-oss-backup and not in yd-oss.
            ossService.switchProvider(2L);
            assertEquals("aliyun-backup", ossService.getCurrentProvider().getName());
            String fileKey = upload("photo.jpg");
            assertTrue(ossService.doesFileExist(fileKey, "yd-oss-backup"));
            assertFalse(ossService.doesFileExist(fileKey, "yd-oss"));

            // A failed switch by an unknown name leaves the previous provider active and still
            // usable for uploads.
            assertThrows(RuntimeException.class, () -> ossService.switchProvider("unknown"));
            assertEquals("aliyun-backup", ossService.getCurrentProvider().getName());
            assertTrue(ossService.doesFileExist(upload("after.txt")));
        } finally {
            // The service keeps the current provider across tests in the shared context, so
            // provider 1 is restored whatever the outcome.
            ossService.switchProvider(1L);
        }
    }

    @Test
    void initFailsWithoutDefaultProvider() {
        // With every default flag cleared, getDefaultProvider throws during init. init is reached
        // through the implementation class because OssService does not declare it, and it wraps
        // the error, so the provider message is the cause's message and not e's.
        jdbcTemplate.update("UPDATE oss_provider SET is_default = 0");
        try {
            RuntimeException e = assertThrows(RuntimeException.class, () -> ((AliYunOssServiceImpl) ossService).init());
            assertEquals("未找到默认OSS提供商", e.getCause().getMessage());
        } finally {
            // Only provider 1 gets the flag back, restoring the seed state.
            jdbcTemplate.update("UPDATE oss_provider SET is_default = 1 WHERE id = 1");
        }
    }

    @Test
    void explicitBucketAndDefaultBucket() throws Exception {
        // An explicit bucket overrides the default: the key then exists in custom-bucket but not
        // in the default yd-oss.
        String fileKey = ossService.uploadFile(new ByteArrayInputStream(DATA), "logo.png", "custom-bucket", "tester");
        assertTrue(ossService.doesFileExist(fileKey, "custom-bucket"));
        assertFalse(ossService.doesFileExist(fileKey));
        assertEquals("image/png", ossService.getFileMetadata(fileKey, "custom-bucket").getContentType());
        // The URL uses the bucket the file was uploaded to, not the current default, so it ends in
        // /custom-bucket/ followed by the key.
        assertTrue(ossService.getUploadResult(fileKey, Duration.ofMinutes(1)).getUrl().endsWith("/custom-bucket/" + fileKey));
        try (InputStream in = ossService.downloadFile(fileKey, "custom-bucket")) {
            assertArrayEquals(DATA, in.readAllBytes());
        }

        try {
            // With the default switched, bucket-less calls such as getFileUrl and deleteFile
            // address custom-bucket.
            ossService.setDefaultBucket("custom-bucket");
            assertEquals("custom-bucket", ossService.getDefaultBucket());
            assertTrue(ossService.getFileUrl(fileKey, Duration.ofMinutes(1)).contains("/custom-bucket/"));
            assertTrue(ossService.deleteFile(fileKey, "tester"));
            assertFalse(ossService.doesFileExist(fileKey, "custom-bucket"));
        } finally {
            // Restores yd-oss as the default even if an assertion fails, because later tests
            // expect it.
            ossService.setDefaultBucket("yd-oss");
        }
    }
}
