/*
 * Unpacks a zip file into an output directory, reading entries in order. It creates folders for
 * directory entries and copies file entries in 1 KB chunks. Exceptions go to the caller, which
 * YodaHttpRequest reports as UNZIP_ERROR.
 */
package com.kwai.yoda.hybrid;

import com.kwai.yoda.util.YodaLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipUtil {
  private static final String TAG = "ZipUtil";
  static void unZipFolder(String zipFileString, String outPathString)
      throws Exception {
      // zipInputstream是zip压缩文件的专门的输入流读出类
    ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
    ZipEntry zipEntry;
    String szName = "";
    while ((zipEntry = inZip.getNextEntry()) != null) {
      szName = zipEntry.getName();
      File fileTarget = new File(outPathString, szName);

      // 跳过解压后不在目标目录下的条目
      String normalizePath = fileTarget.getCanonicalPath();
      // For example, with output "/d/out", entry "../x" resolves to "/d/x" and is skipped. The
      // appended separator also stops "/d/out2/a" from passing as inside "/d/out".
      if (!normalizePath.startsWith(new File(outPathString).getCanonicalPath() + File.separator)) {
        continue;
      }

      if (zipEntry.isDirectory()) {
        // 去掉末尾的分隔符，得到文件夹路径
        szName = szName.substring(0, szName.length() - 1);
        new File(outPathString + File.separator + szName).mkdirs();
      } else {
        YodaLogUtil.e(TAG, outPathString + File.separator + szName);
        // 如果指定文件的目录不存在,则创建之
        File file = new File(outPathString + File.separator + szName);
        if (!file.exists()) {
          YodaLogUtil.e(TAG, "Create the file:" + outPathString + File.separator
              + szName);
          file.getParentFile().mkdirs();
          file.createNewFile();
        }
        // Opening the stream truncates any existing file, so files left by an earlier unpack are
        // overwritten.
        FileOutputStream out = new FileOutputStream(file);
        int len;
        byte[] buffer = new byte[1024];
        // 读入流读取ZipEntry
        while ((len = inZip.read(buffer)) != -1) {
          out.write(buffer, 0, len);
          out.flush();
        }
        out.close();
      }
    }
    inZip.close();
  }
}
