/*
 * Reads and writes files relative to a class. Text is read from classpath resources as UTF-8. JSON
 * strings and serialized objects are written into the directory of the class's own resource path,
 * and objects are read back with Java deserialization. Read streams and object output streams are
 * closed in finally blocks.
 */
package com.milevo.mobill.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {
  public static final int FILE_BUFFER_SIZE = 1024;
  public static final String DEFAULT_CHARSET = "utf-8";

  private FileUtils() {
  }

  public static String getJsonFromFile(Class clazz, String fileName) throws IOException {
    InputStream inputStream = clazz.getResourceAsStream(fileName);
    // The whole resource is copied in 1024-byte chunks until read returns -1, then decoded as
    // UTF-8 after both streams are closed.
    BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
    ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

    int n;
    byte[] buffer = new byte[FILE_BUFFER_SIZE];
    try {
      while (-1 != (n = bufferedStream.read(buffer))) {
        byteArrayStream.write(buffer, 0, n);
      }
    } finally {
      byteArrayStream.close();
      bufferedStream.close();
    }

    return byteArrayStream.toString(DEFAULT_CHARSET);
  }

  public static void writeFileFromJson(Class clazz, String fileName, String json) throws IOException {
    // The target path is the resolved path of the class's "./" resource with fileName appended
    // directly, so the file lands beside the class's resources.
    File file = new File(clazz.getResource("./").getPath() + fileName);
    BufferedOutputStream bufferdStream = new BufferedOutputStream(new FileOutputStream(file));
    bufferdStream.write(json.getBytes(DEFAULT_CHARSET));
    bufferdStream.close();
  }

  public static void writeFileFromObject(Class clazz, String fileName, Object object) throws IOException {
    File file = new File(clazz.getResource("./").getPath() + fileName);
    // The object must be Serializable for writeObject to succeed, and FileOutputStream overwrites
    // any existing file.
    ObjectOutputStream objectStream = new ObjectOutputStream(new FileOutputStream(file));
    try {
      objectStream.writeObject(object);
    } finally {
      objectStream.close();
    }
  }

  /**
   * The cast is unchecked: a wrong type shows up only where the result is used. The template
   * argument is never read.
   */
  public static <T> T getObjectFromFile(Class clazz, String fileName, Class<T> template) throws IOException, ClassNotFoundException {
    // As in getJsonFromFile, the file is opened as a classpath resource relative to clazz.
    InputStream inputStream = clazz.getResourceAsStream(fileName);
    ObjectInputStream objectStream = new ObjectInputStream(inputStream);
    try {
      return (T) objectStream.readObject();
    } finally {
      objectStream.close();
    }
  }
}
