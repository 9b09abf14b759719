/*
 * File and stream helpers for external storage: creating directories, copying files, and writing
 * or reading whole files as text. Every stream opened here is closed through closeAll, which turns
 * a failing close into a RuntimeException. Failures are handled differently per method: copyFile
 * throws, writeFile only prints the stack trace, and readFile returns an empty string when the
 * file cannot be opened.
 */
package com.calvivio.shuowan.sdk.patch.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public final class FileUtil {
   /**
    * Builds name under the external storage root and creates it with any missing parents. The
    * mkdirs result is not checked, so the returned directory may not exist.
    */
   public static File createExternalDir(String name) {
      File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + name + File.separator);
      dir.mkdirs();
      return dir;
   }

   /**
    * Line terminators are dropped and lines are appended back to back, so "a\nb" reads as "ab".
    * The stream is always closed, whether or not reading succeeds.
    */
   private static String readStream(InputStream stream) {
      if(stream == null) {
         return null;
      } else {
         String result = null;
         StringBuilder builder = null;

         try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            builder = new StringBuilder();

            while(true) {
               String line = reader.readLine();
               if(line == null) {
                  break;
               }

               builder.append(line);
            }
         } catch (Exception e) {
            // whatever was read before the failure is still returned
         } finally {
            closeAll(stream);
         }

         if(builder != null) {
            result = builder.toString();
         }

         return result;
      }
   }

   /**
    * Does nothing when source is null or missing, or when target is null. An existing target is
    * overwritten from its start.
    */
   public static void copyFile(File source, File target) {
      if(source != null && source.exists()) {
         if(target != null) {
            File parent = target.getParentFile();
            if(!parent.exists()) {
               parent.mkdirs();
            }

            FileInputStream input = null;
            FileOutputStream output = null;

            try {
               input = new FileInputStream(source);
               if(!target.exists()) {
                  target.createNewFile();
               }

               output = new FileOutputStream(target);
               FileChannel inChannel = input.getChannel();
               FileChannel outChannel = output.getChannel();
               // Copies from position 0 for the full size of the source in a single transferTo
               // call.
               inChannel.transferTo(0L, inChannel.size(), outChannel);
            } catch (Exception e) {
               throw new RuntimeException(FileUtil.class.getClass().getName(), e);
            } finally {
               closeAll(input, output);
            }
         }
      }
   }

   /**
    * Encodes content with the platform default charset, and append chooses between adding to the
    * file and replacing it. Errors are printed, not reported to the caller.
    */
   public static void writeFile(String content, String path, boolean append) {
      FileOutputStream stream = null;

      try {
         stream = new FileOutputStream(path, append);
         stream.write(content.getBytes());
         stream.flush();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeAll(stream);
      }
   }

   /**
    * Null entries are skipped. Closing stops at the first IOException, which is rethrown
    * unchecked, so any later entries stay open.
    */
   public static void closeAll(Closeable... closeables) {
      if(closeables != null && closeables.length > 0) {
         int count = closeables.length;

         for(int index = 0; index < count; ++index) {
            Closeable closeable = closeables[index];
            if(closeable != null) {
               try {
                  closeable.close();
               } catch (IOException e) {
                  throw new RuntimeException(FileUtil.class.getClass().getName(), e);
               }
            }
         }
      }

   }

   public static boolean isSdCardMounted() {
      // "mounted" is the value of Environment.MEDIA_MOUNTED.
      return "mounted".equals(Environment.getExternalStorageState());
   }

   /**
    * Returns "" if the file cannot be opened, and otherwise the text as read by readStream, with
    * line breaks removed.
    */
   public static String readFile(String path) {
      String result = "";

      FileInputStream stream;
      try {
         stream = new FileInputStream(path);
      } catch (Exception e) {
         return result;
      }

      result = readStream(stream);
      return result;
   }
}
