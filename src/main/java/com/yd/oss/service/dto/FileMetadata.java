/*
 * Object metadata returned by OssService.getFileMetadata and copied by name into
 * ApiFileMetadataResponse.
 */
package com.yd.oss.service.dto;

import lombok.Data;

/**
 * 文件元数据
 */
@Data
public class FileMetadata {

    private String fileKey;

    private Long fileSize;

    private String contentType;

    private String etag;
}
