/*
 * Caches a URL's body in a local file that begins with two blocks holding the content type and the
 * charset, and rebuilds a WebResourceResponse from such a file. writeUrToStrealm downloads the
 * body and writes the header blocks before it. getWebResource asks the URL for its content type
 * again, skips the file's two blocks and hands the rest of the file to the response as its body.
 * Each block is a 4-byte little-endian length followed by that many UTF-8 bytes, built by
 * toByteArray and read back by toInt.
 */
package com.sw.sma.Utils;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

public class SaveDataUtils {


    /**
     * 根据缓存文件构建WebResourceResponse，跳过文件头部的contentType和charset两个数据块
     */
    public static WebResourceResponse getWebResource(File uFile,String url){
        try {
            String contentType = "";
            String charset="utf-8";
            // The type and charset come from a new connection to the URL; the values stored in the
            // file header are read and discarded.
            URL mUrl=new URL(url);
            URLConnection conn   = mUrl.openConnection();

            contentType=conn.getContentType();
            if(contentType!=null&&!"".equals(contentType)){
                // For example, "text/html; charset=GBK" splits into "text/html" and "charset=GBK",
                // which gives charset "GBK". A charset is only taken when there are exactly two
                // parts.
                if(contentType.indexOf(";")!=-1){
                    String[] contentTypes=contentType.split(";");
                    contentType=contentTypes[0];

                    String charsets[]=contentTypes[1].trim().split("=");
                    if(contentTypes.length==2&&charsets[0].trim().toLowerCase().equals("charset")){
                        charset=charsets[1].trim();
                    }
                }
            }else{
                // When the server reports no type, both fields become empty strings.
                contentType="";
                charset="";
            }
            FileInputStream fis = new FileInputStream(uFile);

            // Two reads move the stream past the header, so fis is positioned at the start of the
            // body.
            readBlock(fis);
            readBlock(fis);

            // The stream is left open because the response reads the body from it.
            WebResourceResponse webResourceResponse =new WebResourceResponse(contentType,charset,fis);
            return webResourceResponse;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a network error or a missing file, yields null.
            return null;
        }
    }

    /**
     * Any exception is printed and swallowed, so the caller cannot tell whether the file was
     * written completely.
     */
    public static void writeUrToStrealm(File uFile, String url){
        try {
            String contentType = "";
            String charset="utf-8";
            URL  mUrl=new URL(url);
            URLConnection conn   = mUrl.openConnection();
            InputStream inputStream = conn.getInputStream();

            contentType=conn.getContentType();
            if(contentType!=null&&!"".equals(contentType)){
                if(contentType.indexOf(";")!=-1){
                    String[] contentTypes=contentType.split(";");
                    contentType=contentTypes[0];

                    String charsets[]=contentTypes[1].trim().split("=");
                    if(contentTypes.length==2&&charsets[0].trim().toLowerCase().equals("charset")){
                        charset=charsets[1].trim();
                    }
                }
            }else{
                contentType="";
                charset="";
            }

            try {
                // Opening the stream truncates an existing cache file.
                FileOutputStream bos = new FileOutputStream(uFile);
                try {
                    byte[] buf = new byte[1024];
                    int len;

                    writeBlock(bos,contentType);
                    writeBlock(bos,charset);

                    // Copies the body in 1 KB chunks until read() returns -1.
                    while ((len = inputStream.read(buf)) > 0) {
                            bos.write(buf, 0, len);
                    }
                } finally {
                    bos.close();
                }
            } finally {
                inputStream.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For example, "utf-8" has 5 bytes, so this writes 05 00 00 00 followed by those 5 bytes.
     */
    public static void writeBlock(OutputStream os,String data){
        try {
            byte[] bytes=data.getBytes("utf-8");
            os.write(toByteArray(bytes.length,4));
            os.write(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the 4-byte length, then collects chunks until at least that many bytes have arrived,
     * and returns them as UTF-8 text. A length of 0 gives an empty buffer, so read() returns 0 and
     * the result is "". Returns null on an IOException.
     */
    public static String readBlock(InputStream ins){
        try {
            byte[] b=new byte[4];
            ins.read(b);
            int len=toInt(b);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int need_len=len;
            byte[] buf = new byte[len];
            int hasRead;
            while ((hasRead = ins.read(buf)) > 0) {
                need_len-=hasRead;
                bos.write(buf, 0, hasRead);
                if(need_len<=0)break;
            }

            byte[] data=bos.toByteArray();
            bos.close();
            String p=new String(data,"utf-8");
            return p;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Little-endian: byte c holds bits 8c to 8c+7. For example, i=300 (0x12C) with pack 4 gives
     * {0x2C, 0x01, 0, 0}. A pack above 4 leaves the extra bytes zero, and a pack below 4 drops the
     * high bytes.
     */
    public static byte[] toByteArray(int i,int pack) {
        byte[] bs;
        bs=new byte[pack];
        for(int c=0;c<4&&c<pack;c++){
            bs[c]=(byte) ((i>>(c*8))&0xFF);
        }
        return bs;
    }
    public static int toInt(byte[] buf) {
        int i=0;
        for(int c=0;c<buf.length;c++){
            // Masking with 0xFF stops sign extension. For example, {0x2C, 0x01, 0, 0} gives 44 +
            // 256 = 300.
            i+=((buf[c]&0xFF)<<(8*c));
        }
        return i;
    }
}
