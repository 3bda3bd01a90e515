/*
 * Looks up provider rows by the default flag, by name or by id. An empty result becomes a
 * RuntimeException whose message names what was missing.
 */
package com.yd.oss.service.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.yd.oss.service.mapper.OssProviderMapper;
import com.yd.oss.service.model.OssProvider;
import com.yd.oss.service.service.IOssProviderService;

import org.springframework.stereotype.Service;

/**
 * OSS服务商配置服务实现
 */
@Service
public class OssProviderServiceImpl extends ServiceImpl<OssProviderMapper, OssProvider> implements IOssProviderService {

    @Override
    public OssProvider getDefaultProvider() {
        // This message is what service initialisation reports as its cause when no row has
        // isDefault 1. oneOpt still throws if several rows match.
        return lambdaQuery().eq(OssProvider::getIsDefault, 1).oneOpt()
                .orElseThrow(() -> new RuntimeException("未找到默认OSS提供商"));
    }

    @Override
    public OssProvider getProviderByName(String name) {
        return lambdaQuery().eq(OssProvider::getName, name).oneOpt()
                .orElseThrow(() -> new RuntimeException("未找到OSS提供商: " + name));
    }

    @Override
    public OssProvider getProviderById(Long id) {
        return getOptById(id)
                .orElseThrow(() -> new RuntimeException("未找到OSS提供商ID: " + id));
    }
}
