/*
 * Converts between JSON text and beans with one shared Gson instance.
 */
package base.cn.figo.aiqilv.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GsonConverUtil {
    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * A JSON array to a list of beans.
     */
    public static <T> ArrayList<T> jsonToBeanList(String json, Class<T> clazz) {
        // getParameterized builds ArrayList<clazz> at runtime, so the elements come back as clazz
        // objects rather than Gson's default maps.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }
}
