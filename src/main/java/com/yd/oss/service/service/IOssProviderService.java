package com.yd.oss.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.yd.oss.service.model.OssProvider;

/**
 * OSS服务商配置服务
 */
public interface IOssProviderService extends IService<OssProvider> {

    /** 获取默认服务商，不存在时抛出异常 */
    OssProvider getDefaultProvider();

    /** 按名称获取服务商，不存在时抛出异常 */
    OssProvider getProviderByName(String name);

    /** 按ID获取服务商，不存在时抛出异常 */
    OssProvider getProviderById(Long id);
}
