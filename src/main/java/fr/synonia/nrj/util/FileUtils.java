/*
 * Extracts a zip archive into a directory and deletes a file tree. unzip streams each entry
 * through a fixed buffer into a file under the destination, creating directories as needed.
 * deleteRecursively walks the tree with a queue and removes children before their parent
 * directory.
 */
package fr.synonia.nrj.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Any exception is logged and rethrown as an IOException; some entries may already be written.
     */
    public static void unzip(String filePath, String destinationPath) throws IOException {
        final int BUFFER_SIZE = 8192;
        BufferedOutputStream bufferedOutputStream;
        ZipInputStream zipInputStream;

        try {
            // The trailing slash lets entry names be appended directly; e.g. "out" plus "a/b.txt"
            // gives "out/a/b.txt" rather than "outa/b.txt".
            if (!destinationPath.endsWith("/")) {
                destinationPath = destinationPath + "/";
            }

            File file = new File(destinationPath);

            if (!file.isDirectory()) {
                file.mkdirs();
            }

            // Adding the separator means a sibling such as "/data/out2" does not pass the prefix
            // test for "/data/out".
            String canonicalDestination = file.getCanonicalPath() + File.separator;

            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE));

            try {
                ZipEntry zipEntry;

                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String pathName = destinationPath + zipEntry.getName();
                    File fileForEntry = new File(pathName);

                    // Skip entries that would be written outside the destination directory
                    if (!fileForEntry.getCanonicalPath().startsWith(canonicalDestination)) {
                        continue;
                    }

                    if (zipEntry.isDirectory()) {
                        if (!fileForEntry.isDirectory()) {
                            fileForEntry.mkdirs();
                        }
                    } else {
                        File parentFile = fileForEntry.getParentFile();

                        if (parentFile != null && !parentFile.isDirectory()) {
                            parentFile.mkdirs();
                        }

                        // Opening with append set to false overwrites any file already at that
                        // path.
                        FileOutputStream fileOutputStream = new FileOutputStream(fileForEntry, false);

                        bufferedOutputStream = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);

                        try {
                            byte buffer[] = new byte[BUFFER_SIZE];

                            int i;

                            // Reading from the zip stream returns -1 at the end of the current
                            // entry, not of the archive, so this loop copies exactly one entry.
                            while ((i = zipInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                bufferedOutputStream.write(buffer, 0, i);
                            }

                            zipInputStream.closeEntry();
                        }
                        finally {
                            bufferedOutputStream.flush();
                            bufferedOutputStream.close();
                        }
                    }
                }
            }
            finally {
                zipInputStream.close();
            }
        }
        catch (Exception e) {
            Log.e("FileUtils", "Unzip exception", e);
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    public static void deleteRecursively(File fileOrDirectory) {
        LinkedList<File> queue = new LinkedList<>();
        queue.add(fileOrDirectory);

        // A directory that still has content is put back at the end of the queue after its
        // children, so it is retried once they are gone; e.g. [A] holding file f becomes [f, A], f
        // is deleted, then A lists empty and is deleted.
        while (!queue.isEmpty()) {
            File file = queue.removeFirst();

            // listFiles returns null for a plain file or an unreadable path, so both go straight
            // to the delete branch.
            File[] directoryContent = file.listFiles();

            if (directoryContent == null || directoryContent.length == 0) {
                file.delete();
                continue;
            }

            queue.addAll(Arrays.asList(directoryContent));
            queue.addLast(file);
        }
    }
}
