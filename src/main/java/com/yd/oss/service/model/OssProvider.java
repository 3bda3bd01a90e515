/*
 * Row of oss_provider holding one storage account's endpoint, credentials and default bucket.
 * OssProviderServiceImpl looks rows up by isDefault, by name or by id, and throws when none
 * matches.
 */
package com.yd.oss.service.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * OSS服务商配置（表 oss_provider）
 */
@Data
@TableName("oss_provider")
public class OssProvider {

    @TableId(type = IdType.AUTO)
    private Long id;

    /** 服务商业务ID */
    private String providerBizId;

    /** 服务商名称 */
    private String name;

    private String endpoint;

    private String accessKey;

    private String secretKey;

    /** 默认存储桶 */
    private String bucketName;

    /** 是否默认服务商：1是 0否 */
    private Integer isDefault;
}
