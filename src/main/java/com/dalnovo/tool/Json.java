/*
 * Wraps fastjson parsing and serializing of single objects, lists and strings; each method catches
 * any exception and returns null instead, so callers must treat null as either empty input or a
 * failure.
 */
package com.dalnovo.tool;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class Json {

    public static final String TAG = Json.class.getSimpleName();

    public static <T> T StringToObj(String str, Class<T> beanObj){

        T t=null;
        try{
            t = JSON.parseObject(str, beanObj);
        }catch (Exception e){}
        return t;
    }

    public static <T> List<T> StringToList(String str, Class<T> beanObj){
       List<T> list = null;
        try{
            list = JSON.parseArray(str, beanObj);
        }catch (Exception e){
        }
        return list;
    }


    public static String ObjToString(Object obj){
        String json=null;
        try {
            json=JSON.toJSONString(obj);
        }catch (Exception e){
        }
        return json;
    }

}
