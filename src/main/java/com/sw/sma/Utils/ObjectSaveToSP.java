/*
 * Stores and loads values under a key in a named SharedPreferences file opened in private mode.
 * Objects are Java-serialized to bytes, Base64-encoded and saved as a string, and reading reverses
 * those steps. Booleans are stored as native booleans, and any key can be removed. Each write
 * commits synchronously and returns the result of commit().
 */
package com.sw.sma.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以下是Object操作支持文件
 */
public class ObjectSaveToSP {
    /**
     * Stores the object's serialized form under fieldName; a null object removes the key instead.
     * Returns false when writing throws an IOException, such as the NotSerializableException
     * raised for an object that does not implement Serializable.
     */
    public static boolean  setObjectToShare(Context context, String fileName, String fieldName, Object personInfo){
        //获取SharedPreferences对象
        Context ctx=context;
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        //创建字节输出流
        ByteArrayOutputStream baos=null;
        ObjectOutputStream oos=null;
        if(personInfo==null){
            // Removing the key on null means a later getObjectFromShare returns null for it, the
            // same result as a key that was never set.
            return sp.edit().remove(fieldName).commit();
        }
        try {
            baos = new ByteArrayOutputStream();
            //创建字节对象输出流
            oos = new ObjectOutputStream(baos);
            //然后通过writeObject方法将对象写入到输出流
            oos.writeObject(personInfo);
            //最后，通过toByteArray方法获取二进制数据
            byte[] data = baos.toByteArray();
            //将捕获到的数据流经过Base64编码得到字符串
            String oAuth_Base64 = new String(Base64.encode(data, Base64.DEFAULT));
            //关闭流
            try {
                baos.close();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


            //存储该编码字符串到SharedPreferences文件中
            SharedPreferences.Editor edit = sp.edit();
            // Replaces any value already stored under this key.
            edit.putString(fieldName, oAuth_Base64);
            return edit.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  false;
    }
    /**
     * Returns the deserialized object, or null when the key is missing, empty, or cannot be
     * decoded or deserialized. The caller must cast the result to the type it stored.
     */
    public static Object getObjectFromShare(Context context, String fileName, String fieldName){
        Object ob=null;
        //获取SharedPreferences对象
        Context ctx=context;
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        ByteArrayInputStream bais=null;
        ObjectInputStream ois=null;
        try {
            // The empty-string default lets a missing key fall into the same null return as an
            // empty value.
            String oAuth_Base64 = sp.getString(fieldName, "");
            if(oAuth_Base64==null||oAuth_Base64.equals("")){
                return null;
            }
            //读取字节
            byte[] base64 = oAuth_Base64.getBytes();
            //Base64完成解码，并获取到字节数组
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            //创建 ByteArrayInputStream 对象
            bais = new ByteArrayInputStream(bytes);
            //创建 ObjectInputStream 对象
            ois = new ObjectInputStream(bais);
            //从ois中获取数据
            ob = ois.readObject();
            //关闭流
            bais.close();
            ois.close();
            return ob;
        } catch (Exception e) {
            // Catches every exception, including ClassNotFoundException from readObject and errors
            // from Base64 decoding, so a bad entry reads as null.
            e.printStackTrace();
        }
        return  null;
    }
    /** Reads a flag stored by setBooleanFromShare; null when the key is absent. */
    public static Boolean getBooleanFromShare(Context context, String fileName, String fieldName) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The contains() check tells an absent key apart from a stored false; without it, an
        // absent key would read as false.
        return sp.contains(fieldName) ? sp.getBoolean(fieldName, false) : null;
    }

    /**
     * Despite its name, this writes the flag. It blocks until commit() finishes and returns
     * whether the write succeeded.
     */
    public static boolean setBooleanFromShare(Context context, String fileName, String fieldName, boolean value) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(fieldName, value).commit();
    }

    /**
     * Has the same effect as calling setObjectToShare with a null object.
     */
    public static boolean removeKeyData(Context context, String fileName, String fieldName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(fieldName).commit();
    }
}
