package com.me.devicemanagement.framework.server.zip;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the platform's zip service: zips the files under a folder (none when it does not
 * exist), named by their paths inside it. The flag and the last argument (no caller sets them)
 * are not used here.
 */
public class ZipUtilAPI {

    public void createZipFile(String sourceFolder, String zipFile, boolean flag, String option) throws Exception {
        Path source = Paths.get(sourceFolder);
        List<Path> files = List.of();
        if (Files.isDirectory(source)) {
            try (Stream<Path> paths = Files.walk(source)) {
                files = paths.filter(Files::isRegularFile).collect(Collectors.toList());
            }
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(source.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
    }
}
