/*
 * Boots the OSS file service as a Spring Boot application and registers every MyBatis mapper
 * interface found in the service mapper package.
 */
package com.yd.oss;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * OSS文件服务启动类
 */
@SpringBootApplication
@MapperScan("com.yd.oss.service.mapper")
public class OssApplication {

    public static void main(String[] args) {
        SpringApplication.run(OssApplication.class, args);
    }
}
