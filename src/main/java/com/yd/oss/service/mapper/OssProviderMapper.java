/*
 * MyBatis-Plus mapper behind OssProviderServiceImpl's queries on the oss_provider table.
 */
package com.yd.oss.service.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.yd.oss.service.model.OssProvider;

public interface OssProviderMapper extends BaseMapper<OssProvider> {
}
