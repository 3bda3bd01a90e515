/*
 * Starts the OssStub server on port 9000 in a child JVM, at most once per test JVM, and reuses any
 * server already listening on that port.
 */
package com.yd.oss;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;

/**
 * 测试辅助：启动 stubs/OssStub.java（阿里云OSS本地替身，端口9000），已在运行时直接复用
 */
public final class OssStubProcess {

    private OssStubProcess() {
    }

    /**
     * synchronized so that concurrent callers launch only one server. The loop waits up to 150 ×
     * 200 ms = 30 s and returns silently if the port never opens.
     */
    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The source path is relative, so this only works when the working directory is the
        // project root. inheritIO shows the server's output in the test log.
        Process process = new ProcessBuilder(java, "stubs/OssStub.java", "9000").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 150 && !listening(); i++) {
            Thread.sleep(200);
        }
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("localhost", 9000)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
