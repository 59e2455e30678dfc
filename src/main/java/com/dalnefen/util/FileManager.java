/*
 * Builds paths under the external storage root and creates files and the app's directories beneath
 * it. It also offers static helpers for file names, human-readable sizes and MIME wildcard types.
 * The root is read once in the constructor with a trailing slash. Every relative name passed to
 * the instance methods is concatenated onto it with no separator added. hasEnoughSpace compares
 * the free space under that root with a size string given in megabytes.
 */
package com.dalnefen.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

public class FileManager{

    /**
     * Absolute external storage path ending in "/". It is set only by the constructor.
     */
    private String rootPath = null;

    public FileManager(){
        rootPath = Environment.getExternalStorageDirectory()+"/";    //获取根目录
    }

    public String getRootPath(){
        return rootPath;
    }

    public File createFile(String fileName) throws Exception{
        // Only the file itself is created. Its parent directories must already exist, for example
        // through createDir, or createNewFile throws. An existing file is returned untouched.
        File file = new File(rootPath + fileName);
        if(!file.exists()){
            file.createNewFile();
        }
        return file;
    }

    public File createDir(String dirName) {
        File dir = new File(rootPath + dirName);
        if(!dir.exists()){
            // mkdirs also creates missing parents. Its result is not checked, so the returned File
            // may not exist if creation failed.
            dir.mkdirs();
        }
        return dir;
    }

    public boolean fileExists(String fileName){
        File file = new File(rootPath + fileName);
        return file.exists();
    }

    public File getFile(String filePath){
        // No existence check or creation happens here; the caller gets a plain path object.
        return new File(rootPath + filePath);
    }

    public void ensureImgCacheDir() {
        // Creates the same image cache directory that getImgCacheDir returns, but discards the
        // File.
        createDir("2345cinema/imgcache/");
    }

    public File getImgCacheDir(){
        File dir = new File(getRootPath() + "2345cinema/imgcache/");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    public void ensureAppDir() {
        File dir = new File(getRootPath() + "2345cinema");
        if (!dir.exists()) {
            // mkdir creates one level only. That is enough here because the storage root itself
            // already exists.
            dir.mkdir();
        }
    }

    public String getAppDirPath() {
        // Returns the path string only and creates nothing; call ensureAppDir first if the
        // directory must exist.
        return rootPath + "2345cinema/";
    }

    public String getApkDirPath(){
        File apkdirs = new File(getRootPath() + "2345cinema/apks/");
        String apksPath = "";
        // Both branches return the same absolute path with a trailing "/". The else branch first
        // tries to create the directory with its parents.
        if (apkdirs.exists()) {
            apksPath = apkdirs.getAbsolutePath() + "/";
        } else {
            apkdirs.mkdirs();
            apksPath = apkdirs.getAbsolutePath() + "/";
        }
        return apksPath;
    }

    /**
     * 判断sd卡剩余空间(MB)是否足够下载apk，要求剩余空间大于(apk大小取整+1)*2
     * 出错时返回true
     * @param apkSize 以MB为单位的apk大小
     */
    public boolean hasEnoughSpace(String apkSize,Context context) {
        // Defaults to true, and any exception, such as a size string that is not a number, also
        // returns true. Example: "12.5MB" becomes "12.5", then "12", then (12+1)*2 = 26. The
        // method returns true only when more than 26 MB are free.
        boolean hasEnoughSpace = true;
        try {
            File path = new File(rootPath);
            StatFs stat = new StatFs(path.getPath());//获取可用空间；
            int sdkInt = Build.VERSION.SDK_INT;
            Log.d("lihua","当前API:"+sdkInt);
            long blockSize =stat.getBlockSize();//每个块的大小
            long availableBlocks = stat.getAvailableBlocks();//可用的块数

            // Available blocks times block size gives free bytes. Two integer divisions by 1024
            // truncate the result to whole megabytes.
            long sdCardSize = (availableBlocks * blockSize)/1024/1024;
            Log.d("lihua","剩余空间：" + sdCardSize);
            apkSize = apkSize.replace("MB","");
            apkSize = apkSize.replace("mb","");
            apkSize = apkSize.replace("Mb","");
            apkSize = apkSize.replace("mB","");
            if(apkSize.contains(".")){
                String[] a = apkSize.split(".");
                for(int i=0;i<a.length;i++){
                    Log.d("lihua","a:"+a[i]);
                }
                // Keeps only the text before the first dot, so any fractional megabyte is dropped
                // before parsing.
                apkSize = apkSize.substring(0,apkSize.indexOf("."));
            }
            int apkSizeL = ((Integer.parseInt(apkSize)+1)*2);
            Log.d("lihua","apk大小：" + apkSizeL);
            // The comparison is strict, so free space exactly equal to the required amount counts
            // as not enough.
            if(sdCardSize-apkSizeL > 0){
                hasEnoughSpace = true;
            }else{
                hasEnoughSpace = false;
            }
            System.out.println("json-->:"+sdCardSize+"--->:"+apkSizeL);
        } catch (Exception e) {
            hasEnoughSpace = true;
            Log.d("lihua",e.toString());
        }
        return hasEnoughSpace;
    }

    /**
     * 去除文件后缀名
     */
    public static String stripExtension(String filePath) {
        // Cuts at the last '.' anywhere in the string, so "clip.mp4" becomes "clip". Null, or a
        // string with no dot, is returned unchanged.
        String stripFilePath = filePath;

        // Strip the filename of any extension
        if (null != filePath) {
            int index = filePath.lastIndexOf('.');
            if (index > -1 && index < filePath.length()) {
                stripFilePath = filePath.substring(0, index);
            }
        }

        return stripFilePath;
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long fileSize) {
        // The thresholds are powers of 1024. "#.00" keeps two decimals, so 1536 bytes gives "1.50
        // K" and 500 bytes gives "500 B".
        DecimalFormat fnum = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize < 1024) {
            fileSizeString = fileSize + " B";
        } else if (fileSize < 1048576) {
            fileSizeString = fnum.format(fileSize / 1024.0) + " K";
        } else if (fileSize < 1073741824) {
            fileSizeString = fnum.format(fileSize / 1048576.0) + " M";
        } else {
            fileSizeString = fnum.format(fileSize / 1073741824.0) + " G";
        }
        return fileSizeString;
    }

    /**
     * 根据文件名判断文件类型
     */
    public static String getMimeType(String fileName) {
        String type = "";
        // The extension is everything after the last dot, lowercased. A name with no dot uses the
        // whole lowercased name as its extension.
        String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (end.equals("mp4") || end.equals("avi") || end.equals("3gp") || end.equals("rmvb") || end.equals("flv") || end.equals("wmv") || end.equals("mov") || end.equals("mpg") || end.equals("vob") || end.equals("mkv")||end.equals("m3u8")) {
            type = "video";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("txt") || end.equals("log")) {
            type = "text";
        } else {
            type = "*";
        }
        type += "/*";
        return type;
    }
}
