/*
 * Wire form of file metadata, filled by copying same-named properties from FileMetadata.
 */
package com.yd.oss.feign.response;

import lombok.Data;

/**
 * 文件元数据响应
 */
@Data
public class ApiFileMetadataResponse {

    private String fileKey;

    private Long fileSize;

    private String contentType;

    private String etag;
}
