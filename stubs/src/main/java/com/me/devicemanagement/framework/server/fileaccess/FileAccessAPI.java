/*
 * Acts on local files; deleteDirectory removes the deepest entries first, returning false for a
 * missing path, else whether it vanished.
 */
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Stand-in for the platform's file access service, on the local file system.
 */
public class FileAccessAPI {

    public boolean isFileExists(String path) throws Exception {
        return new File(path).exists();
    }

    public boolean isDirectory(String path) throws Exception {
        return new File(path).isDirectory();
    }

    public boolean deleteDirectory(String path) throws Exception {
        if (!new File(path).exists()) {
            return false;
        }
        try (Stream<Path> paths = Files.walk(new File(path).toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        return !new File(path).exists();
    }

    public void writeFile(String path, byte[] data) throws Exception {
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }
}
