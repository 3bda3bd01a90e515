/*
 * Contract for object storage used by the controller and the tests. Each operation comes as a
 * pair: one form takes an explicit bucket and one does not. The tests show that the bucket-less
 * forms use the current default bucket, which setDefaultBucket changes and a provider switch also
 * moves. getUploadResult builds both the plain and the signed URL for a stored key.
 */
package com.yd.oss.service.service;

import com.yd.oss.service.dto.FileMetadata;
import com.yd.oss.service.dto.UploadResult;
import com.yd.oss.service.model.OssProvider;

import java.io.InputStream;
import java.time.Duration;

/**
 * OSS文件存储服务
 */
public interface OssService {

    /** 上传文件到指定存储桶，返回文件键 */
    String uploadFile(InputStream inputStream, String fileName, String bucketName, String uploadUser);

    /** 上传文件到默认存储桶，返回文件键 */
    String uploadFile(InputStream inputStream, String fileName, String uploadUser);

    /**
     * The tests show that an unknown key throws a RuntimeException; the caller must close the
     * returned stream.
     */
    InputStream downloadFile(String fileKey, String bucketName);

    InputStream downloadFile(String fileKey);

    boolean deleteFile(String fileKey, String bucketName, String operator);

    boolean deleteFile(String fileKey, String operator);

    /** 获取预签名访问URL */
    String getFileUrl(String fileKey, String bucketName, Duration expiration);

    /**
     * expiration sets how long the signed URL stays valid.
     */
    String getFileUrl(String fileKey, Duration expiration);

    boolean doesFileExist(String fileKey, String bucketName);

    boolean doesFileExist(String fileKey);

    FileMetadata getFileMetadata(String fileKey, String bucketName);

    FileMetadata getFileMetadata(String fileKey);

    /** 按名称切换OSS服务商 */
    void switchProvider(String providerName);

    /** 按ID切换OSS服务商 */
    void switchProvider(Long providerId);

    OssProvider getCurrentProvider();

    void setDefaultBucket(String bucketName);

    String getDefaultBucket();

    /** 获取上传结果（含访问URL） */
    UploadResult getUploadResult(String fileKey, Duration expiration);
}
