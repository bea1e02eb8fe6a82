/*
 * Extracts every entry of a zip archive under a target folder and returns the last regular file
 * written, or null if none. Each entry path is built as destDir plus the entry name, then
 * re-decoded from its ISO-8859-1 bytes as GB2312. isInDestDir then compares canonical paths, so
 * entries resolving outside the folder are skipped. Directories are created as they appear, and
 * files are overwritten.
 */
package com.jx.android.elephant.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileUtil {
    /** 
     * 将压缩包的文件解压到指定的文件夹当中 
     * @param zipFile  压缩文件  
     * @param destDir  解压到的目标文件夹路径  
     * @return  最后解压出的文件，没有则返回null 
     * @throws ZipException 
     * @throws IOException 
     */  
    public static File upZipFile(File zipFile, String destDir) throws ZipException, IOException{  
        //文件夹不存在时，创建  
        File destDirFile = new File(destDir);  
        // The target folder is created with all its parents; mkdirs failure is not checked, and a
        // later write would then throw.
        if(!destDirFile.exists()){  
            destDirFile.mkdirs();  
        }  
        //读zip文件  
        ZipFile zfile = new ZipFile(zipFile);  
        //返回该zip文件的所有条目  
        Enumeration<? extends ZipEntry> zList = zfile.entries();  
        //判断条目  
        ZipEntry zipEntry = null;
        File xmlFile = null;
        while(zList.hasMoreElements()){  
            zipEntry = (ZipEntry) zList.nextElement();  
            if(!zipEntry.isDirectory()){  
                //读写  
                InputStream in = zfile.getInputStream(zipEntry);  
                String destFilePath = destDir + File.separator + zipEntry.getName();  
                // The whole path, destDir included, is converted; isInDestDir applies the same
                // conversion to destDir so both sides are compared in the same form.
                destFilePath = new String(destFilePath.getBytes("8859_1"), "GB2312");
                // An entry such as "../x" resolves outside destDir and is skipped, after closing
                // its stream.
                if(!isInDestDir(destDir, destFilePath)){
                    // 跳过指向目标文件夹之外的条目
                    in.close();
                    continue;
                }
                // xmlFile is reassigned for every file entry, so the method returns whichever file
                // was extracted last in archive order.
                xmlFile= new File(destFilePath);  
                if(!xmlFile.exists()){  
                	xmlFile.createNewFile();  
                }  
                OutputStream out = new FileOutputStream(xmlFile);  
                byte[] buff = new byte[1024];  
                int len;  
                while((len = in.read(buff))>0){  
                    out.write(buff, 0, len);  
                    out.flush();  
                }  
                in.close();  
                out.close();  
            }else{  
                String destFilePath = destDir + File.separator + zipEntry.getName();  
                destFilePath = new String(destFilePath.getBytes("8859_1"), "GB2312");
                if(!isInDestDir(destDir, destFilePath)){
                    continue;
                }
                File file = new File(destFilePath);  
                file.mkdirs();  
            }  
        }
        zfile.close(); 
	    // An archive with only directory entries, or where every file was skipped, returns null.
	    if(xmlFile==null||!xmlFile.exists())
	    	return null;
		return xmlFile;
    }

    /**
     * 判断解压路径是否位于目标文件夹之内
     */
    private static boolean isInDestDir(String destDir, String filePath) throws IOException {
        // The trailing separator stops a sibling folder from matching by prefix: "/data/out2/a"
        // does not start with "/data/out/".
        String destPath = new File(new String(destDir.getBytes("8859_1"), "GB2312")).getCanonicalPath() + File.separator;
        return new File(filePath).getCanonicalPath().startsWith(destPath);
    }
}
